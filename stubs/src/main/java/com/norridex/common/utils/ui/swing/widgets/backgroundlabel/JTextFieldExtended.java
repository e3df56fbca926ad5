// Stand-in for the maker's helper library: a JTextField that shows a grey hint while it shows nothing.
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import java.awt.Graphics;

import javax.swing.JTextField;

public class JTextFieldExtended extends JTextField implements BackgroundLabel {

    public JTextFieldExtended() {
    }

    public JTextFieldExtended(String text) {
        super(text);
    }

    public void setBackgroundText(String text) {
        BackgroundText.set(this, text);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        BackgroundText.paint(this, g, getText().length() == 0);
    }
}
