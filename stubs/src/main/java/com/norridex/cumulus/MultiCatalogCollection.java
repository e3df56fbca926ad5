// Stand-in for the host's API: the records of all catalogs opened into one collection.
package com.norridex.cumulus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiCatalogCollection {

    private final CumulusSession session;
    private final List catalogs = new ArrayList();

    public MultiCatalogCollection(CumulusSession session) {
        this.session = session;
    }

    public CumulusSession getCumulusSession() {
        return session;
    }

    /** Host side: opens or closes a catalog in this collection. */
    public void addCatalog(Catalog catalog) {
        catalogs.add(catalog);
    }

    public void removeCatalog(Catalog catalog) {
        catalogs.remove(catalog);
    }

    public int countCatalogs() {
        return catalogs.size();
    }

    public Iterator getCatalogIterator() {
        return catalogs.iterator();
    }

    /** The records of every catalog, in catalog order. */
    public List getRecords() {
        List records = new ArrayList();
        for (Iterator i = catalogs.iterator(); i.hasNext();) {
            records.addAll(((Catalog) i.next()).getRecords());
        }
        return records;
    }

    public int indexOf(Record record) {
        return getRecords().indexOf(record);
    }
}
