// Stand-in for the maker's helper library: a JList that shows a grey hint while it shows nothing.
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.ListModel;

public class JListExtended extends JList implements BackgroundLabel {

    public JListExtended(ListModel model) {
        super(model);
    }

    public void setBackgroundText(String text) {
        BackgroundText.set(this, text);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        BackgroundText.paint(this, g, getModel().getSize() == 0);
    }
}
