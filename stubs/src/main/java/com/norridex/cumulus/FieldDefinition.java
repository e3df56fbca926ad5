// Stand-in for the host's API: a field of a catalog's record layout.
package com.norridex.cumulus;

public class FieldDefinition {

    private final GUID id;
    private final StringEnumList stringEnumList;

    /** stringEnumList is null for a field that is no string enum. */
    public FieldDefinition(GUID id, StringEnumList stringEnumList) {
        this.id = id;
        this.stringEnumList = stringEnumList;
    }

    public GUID getID() {
        return id;
    }

    public StringEnumList getStringEnumList() {
        return stringEnumList;
    }
}
