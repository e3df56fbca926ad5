// Stand-in for the maker's helper library: keeps and paints the hint of a BackgroundLabel.
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

class BackgroundText {

    /** The client property that holds a component's hint. */
    static final String KEY = "backgroundText";

    static void set(JComponent component, String text) {
        component.putClientProperty(KEY, text);
        component.repaint();
    }

    /** Paints the hint in grey when the component shows nothing. */
    static void paint(JComponent component, Graphics g, boolean showsNothing) {
        String text = (String) component.getClientProperty(KEY);
        if (showsNothing && text != null && text.length() > 0) {
            Insets insets = component.getInsets();
            g.setColor(Color.GRAY);
            g.setFont(component.getFont());
            g.drawString(text, insets.left + 2, insets.top + g.getFontMetrics().getAscent());
        }
    }
}
