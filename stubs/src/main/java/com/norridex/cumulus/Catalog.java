// Stand-in for the host's API: a catalog, with its record layout and its records.
package com.norridex.cumulus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Catalog {

    private final CumulusSession session;
    private final Map fieldDefinitions = new HashMap();
    private final List records = new ArrayList();
    private final CatalogCollection catalogCollection = new CatalogCollection(this);
    private final RecordLayout recordLayout = new RecordLayout();

    public Catalog(CumulusSession session) {
        this.session = session;
    }

    /** Host side: adds a field to the record layout. */
    public void addField(FieldDefinition definition) {
        fieldDefinitions.put(definition.getID(), definition);
    }

    /** Host side: adds an empty record. */
    public Record newRecord() {
        Record record = new Record(this);
        records.add(record);
        return record;
    }

    public List getRecords() {
        return records;
    }

    public CumulusSession getCumulusSession() {
        return session;
    }

    public CatalogCollection getCatalogCollection() {
        return catalogCollection;
    }

    public RecordLayout getRecordLayout() {
        return recordLayout;
    }

    public class RecordLayout {

        public FieldDefinitions getFieldDefinitions() {
            return new FieldDefinitions();
        }
    }

    public class FieldDefinitions {

        /** Null where the catalog lacks the field. */
        public FieldDefinition getFieldDefinitionByID(GUID id) {
            return (FieldDefinition) fieldDefinitions.get(id);
        }
    }
}
