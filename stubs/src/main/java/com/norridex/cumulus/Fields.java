// Stand-in for the host's API: the fields of one record.
package com.norridex.cumulus;

public class Fields {

    private final Record record;

    Fields(Record record) {
        this.record = record;
    }

    /** Throws where the record's catalog lacks the field. */
    public Field getFieldByID(GUID id) throws CumulusException {
        if (record.getCatalog().getRecordLayout().getFieldDefinitions().getFieldDefinitionByID(id) == null) {
            throw new CumulusException("The catalog has no field " + id);
        }
        return new Field(record, id);
    }
}
