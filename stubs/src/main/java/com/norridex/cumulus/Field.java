// Stand-in for the host's API: one field of a record.
package com.norridex.cumulus;

public class Field {

    private final Record record;
    private final GUID id;

    Field(Record record, GUID id) {
        this.record = record;
        this.id = id;
    }

    public boolean getHasValue() {
        return record.getCurrentValue(id) != null;
    }

    public Object getValue() throws CumulusException {
        Object value = record.getCurrentValue(id);
        if (value == null) {
            throw new CumulusException("The field " + id + " has no value");
        }
        return value;
    }

    public void setValue(Object value) {
        record.changes.put(id, value);
    }

    public void clearValue() {
        record.changes.put(id, null);
    }
}
