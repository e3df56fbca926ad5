// Stand-in for the maker's helper library: a JTextArea that shows a grey hint while it shows nothing.
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import java.awt.Graphics;

import javax.swing.JTextArea;

public class JTextAreaExtended extends JTextArea implements BackgroundLabel {

    public JTextAreaExtended(int rows, int columns) {
        super(rows, columns);
    }

    public void setBackgroundText(String text) {
        BackgroundText.set(this, text);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        BackgroundText.paint(this, g, getText().length() == 0);
    }
}
