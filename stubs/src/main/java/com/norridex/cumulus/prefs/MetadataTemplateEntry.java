// Stand-in for the host's API: one field of a metadata template.
package com.norridex.cumulus.prefs;

public class MetadataTemplateEntry {

    private final boolean fillField;
    private final String fieldUID;
    private final Object value;
    private final int fillMode;

    /** fieldUID is a braced GUID; fillMode 0 replaces, 1 appends, 2 prepends. */
    public MetadataTemplateEntry(boolean fillField, String fieldUID, Object value, int fillMode) {
        this.fillField = fillField;
        this.fieldUID = fieldUID;
        this.value = value;
        this.fillMode = fillMode;
    }

    public boolean fillField() {
        return fillField;
    }

    public String getFieldUID() {
        return fieldUID;
    }

    public Object getValue() {
        return value;
    }

    public int getFillMode() {
        return fillMode;
    }
}
