// Stand-in for the host's API: a metadata template.
package com.norridex.cumulus.prefs;

public class MetadataTemplate {

    private final MetadataTemplateEntryList entryList;

    public MetadataTemplate(MetadataTemplateEntryList entryList) {
        this.entryList = entryList;
    }

    public MetadataTemplateEntryList getMetadataTemplateEntryList() {
        return entryList;
    }
}
