// Stand-in for the host's API: a host menu, whose items are found by their id.
package com.norridex.cumulus.ui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;

public class Menu {

    private final Map items = new HashMap();

    /** Host side: gives a Swing menu item of this menu its id. */
    public void add(int id, JMenuItem item) {
        items.put(new Integer(id), new MenuItem(item));
    }

    /** Null where the menu has no item of that id. */
    public MenuItem findMenuItem(int id) {
        return (MenuItem) items.get(new Integer(id));
    }
}
