// Stand-in for the maker's helper library: a JComboBox that shows a grey hint while it shows nothing.
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import java.awt.Graphics;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class JComboBoxExtended extends JComboBox implements BackgroundLabel {

    public JComboBoxExtended(ComboBoxModel model) {
        super(model);
    }

    public void setBackgroundText(String text) {
        BackgroundText.set(this, text);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        BackgroundText.paint(this, g, getSelectedItem() == null);
    }
}
