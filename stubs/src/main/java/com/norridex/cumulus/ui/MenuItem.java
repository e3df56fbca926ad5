// Stand-in for the host's API: a host menu item, on a real Swing menu item.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class MenuItem {

    private final JMenuItem item;
    private ActionHandler actionHandler;

    MenuItem(JMenuItem item) {
        this.item = item;
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (actionHandler != null) {
                    actionHandler.handleAction(e);
                }
            }
        });
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void setEnabled(boolean enabled) {
        item.setEnabled(enabled);
    }
}
