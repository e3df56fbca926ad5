// Stand-in for the host's API: a catalog record. Values set through its fields reach the
// catalog only with save().
package com.norridex.cumulus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {

    private final Catalog catalog;
    /** The values stored in the catalog, by GUID. */
    private final Map values = new HashMap();
    /** The values set since the last save, by GUID; null stands for a cleared value. */
    final Map changes = new HashMap();

    Record(Catalog catalog) {
        this.catalog = catalog;
    }

    public Fields getFields() {
        return new Fields(this);
    }

    Catalog getCatalog() {
        return catalog;
    }

    public CatalogCollection getCatalogCollection() {
        return catalog.getCatalogCollection();
    }

    public CumulusSession getCumulusSession() {
        return catalog.getCumulusSession();
    }

    Object getCurrentValue(GUID id) {
        return changes.containsKey(id) ? changes.get(id) : values.get(id);
    }

    /** Host side: stores a value in the catalog at once. */
    public void putValue(GUID id, Object value) {
        values.put(id, value);
    }

    /** Writes the changed values into the catalog; the user needs $ModifyRecords on it. */
    public void save() throws CumulusException {
        if (!getCumulusSession().getUserContext().hasPermission("$ModifyRecords", catalog)) {
            throw new CumulusException("No permission to modify records of this catalog");
        }
        for (Iterator i = changes.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getValue() == null) {
                values.remove(entry.getKey());
            } else {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        changes.clear();
    }
}
