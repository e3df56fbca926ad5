// Stand-in for the maker's helper library: GridBagLayout shorthand.
package com.norridex.common.utils.ui.swing.helper;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class LayoutHelper {

    /** Sets the constraints on gbc, binds them to the component in gbl and adds it to container. */
    public static void setGridBagConstraintsAndAdd(Container container, Component component, GridBagLayout gbl,
            GridBagConstraints gbc, Insets insets, int gridx, int gridy, int gridwidth, int gridheight, int fill,
            int anchor, double weightx, double weighty) {
        gbc.insets = insets;
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbl.setConstraints(component, gbc);
        container.add(component);
    }
}
