// Stand-in for the host's API: the records a host window shows, with its selection and its
// context menu.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.Record;

import java.util.ArrayList;
import java.util.List;

public class RecordCollection {

    private final MultiCatalogCollection collection;
    /** Null: all records of the collection. */
    private final List records;
    private final Menu contextMenu;
    private List selection = new ArrayList();

    public RecordCollection(MultiCatalogCollection collection, List records, Menu contextMenu) {
        this.collection = collection;
        this.records = records;
        this.contextMenu = contextMenu;
    }

    private List records() {
        return records != null ? records : collection.getRecords();
    }

    public int countRecords() {
        return records().size();
    }

    public Record getRecord(int index) {
        return (Record) records().get(index);
    }

    /** Host side: the selected records. */
    public void setSelection(List selection) {
        this.selection = new ArrayList(selection);
    }

    public RecordCollection getSelectedRecords() {
        return new RecordCollection(collection, selection, contextMenu);
    }

    public MultiCatalogCollection getMultiCatalogCollection() {
        return collection;
    }

    public CumulusSession getCumulusSession() {
        return collection.getCumulusSession();
    }

    public int countCatalogs() {
        return collection.countCatalogs();
    }

    public Menu getContextMenu() {
        return contextMenu;
    }
}
