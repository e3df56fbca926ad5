/*
 * Opens a quick-list popup at the click point when an enabled text field is right-clicked. The
 * quick list key and field GUID are fixed at construction, and together with the field they are
 * passed to QuickListManager.getPopupMenu. A new popup is requested on every such click.
 */
package com.norridex.cumulus.c6.iptc.panels;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.c6.iptc.quicklists.QuickListManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

class MouseAdapterForKeyChoosePicks extends MouseAdapter {
    private QuickListManager quickListManager;
    private final JTextComponent field;
    private int key;
    private GUID guid;

    public MouseAdapterForKeyChoosePicks(QuickListManager quickListManager, JTextComponent field, int key, GUID guid) {
        this.quickListManager = quickListManager;
        this.field = field;
        this.key = key;
        this.guid = guid;
    }

    /**
     * Clicks on a disabled field, and any click that is not a right-click, do nothing.
     */
    public void mouseClicked(MouseEvent e) {
        if (field.isEnabled() && ComponentHelper.isRightMouseButton(e)) {
            JPopupMenu popup = quickListManager.getPopupMenu(key, field, guid);
            popup.show(field, e.getX(), e.getY());
        }
    }

}
