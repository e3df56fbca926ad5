/*
 * Opens a quick-list popup at the click point when an enabled JList is right-clicked. The quick
 * list key and GUID given at construction are passed to QuickListManager.getPopupMenu together
 * with the list. A fresh popup is requested on each such click.
 */
package com.norridex.cumulus.c6.iptc.panels;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.c6.iptc.quicklists.QuickListManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;

class MouseAdapterForListChoosePicks extends MouseAdapter {
    private QuickListManager quickListManager;
    private final JList field;
    private int key;
    private GUID guid;

    public MouseAdapterForListChoosePicks(QuickListManager quickListManager, JList field, int key, GUID guid) {
        this.quickListManager = quickListManager;
        this.field = field;
        this.key = key;
        this.guid = guid;
    }

    /**
     * The event coordinates are used relative to the list, so this listener has to be attached to
     * that same list.
     */
    public void mouseClicked(MouseEvent e) {
        if (field.isEnabled() && ComponentHelper.isRightMouseButton(e)) {
            JPopupMenu popup = quickListManager.getPopupMenu(key, field, guid);
            popup.show(field, e.getX(), e.getY());
        }
    }

}
