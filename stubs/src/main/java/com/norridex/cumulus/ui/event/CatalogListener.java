// Stand-in for the host's API: told when a catalog opens or closes.
package com.norridex.cumulus.ui.event;

public interface CatalogListener {

    public void catalogOpened(CatalogEvent e);

    public void catalogClosed(CatalogEvent e);
}
