// Stand-in for the host's API: the running host application, which tells its listeners when a
// catalog opens or closes and when the record selection changes.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.ui.event.CatalogEvent;
import com.norridex.cumulus.ui.event.CatalogListener;
import com.norridex.cumulus.ui.event.SelectionEvent;
import com.norridex.cumulus.ui.event.SelectionListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Application {

    private static Application instance;

    private final Menu menuBar = new Menu();
    private final List selectionListeners = new ArrayList();
    private final List catalogListeners = new ArrayList();
    private RecordCollection currentRecordCollection;

    /** Host side: the host starts; getInstance hands out the one started last. */
    public Application() {
        instance = this;
    }

    public static synchronized Application getInstance() {
        return instance != null ? instance : new Application();
    }

    public Menu getMenuBar() {
        return menuBar;
    }

    public RecordCollection getCurrentRecordCollection() {
        return currentRecordCollection;
    }

    public void addRecordSelectionListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void addCatalogListener(CatalogListener listener) {
        catalogListeners.add(listener);
    }

    /** Host side: opens a catalog into the collection, which becomes the current one. */
    public void openCatalog(RecordCollection rc, Catalog catalog) {
        rc.getMultiCatalogCollection().addCatalog(catalog);
        currentRecordCollection = rc;
        for (Iterator i = new ArrayList(catalogListeners).iterator(); i.hasNext();) {
            ((CatalogListener) i.next()).catalogOpened(new CatalogEvent(rc));
        }
    }

    /** Host side: closes a catalog of the collection. */
    public void closeCatalog(RecordCollection rc, Catalog catalog) {
        rc.getMultiCatalogCollection().removeCatalog(catalog);
        for (Iterator i = new ArrayList(catalogListeners).iterator(); i.hasNext();) {
            ((CatalogListener) i.next()).catalogClosed(new CatalogEvent(rc));
        }
    }

    /** Host side: the user selects records of the collection. */
    public void select(RecordCollection rc, List records) {
        rc.setSelection(records);
        currentRecordCollection = rc;
        for (Iterator i = new ArrayList(selectionListeners).iterator(); i.hasNext();) {
            ((SelectionListener) i.next()).selectionChanged(new SelectionEvent(rc));
        }
    }
}
