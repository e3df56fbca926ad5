// Stand-in for the maker's helper library: Swing component helpers.
package com.norridex.common.utils.ui.swing.helper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ComponentHelper {

    /** A right-aligned row of the buttons, all of one size. */
    public static JPanel createButtonGroup(JButton[] buttons) {
        JPanel row = new JPanel(new GridLayout(1, buttons.length, 5, 0));
        for (int i = 0; i < buttons.length; i++) {
            row.add(buttons[i]);
        }
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel.add(row);
        return panel;
    }

    public static boolean isRightMouseButton(MouseEvent e) {
        return SwingUtilities.isRightMouseButton(e);
    }

    /** Gives every button inside the container the size of the largest one. */
    public static void setMinimumCommonButtonSizes(Container container) {
        List buttons = new ArrayList();
        collectButtons(container, buttons);
        Dimension size = new Dimension(0, 0);
        for (Iterator i = buttons.iterator(); i.hasNext();) {
            Dimension d = ((JButton) i.next()).getPreferredSize();
            size.width = Math.max(size.width, d.width);
            size.height = Math.max(size.height, d.height);
        }
        for (Iterator i = buttons.iterator(); i.hasNext();) {
            JButton button = (JButton) i.next();
            button.setMinimumSize(size);
            button.setPreferredSize(size);
            button.setMaximumSize(size);
        }
    }

    private static void collectButtons(Container container, List buttons) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JButton) {
                buttons.add(children[i]);
            } else if (children[i] instanceof Container) {
                collectButtons((Container) children[i], buttons);
            }
        }
    }
}
