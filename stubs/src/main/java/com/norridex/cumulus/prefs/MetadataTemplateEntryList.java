// Stand-in for the host's API: the entries of a metadata template.
package com.norridex.cumulus.prefs;

import java.util.List;

public class MetadataTemplateEntryList {

    private final List entries;

    public MetadataTemplateEntryList(List entries) {
        this.entries = entries;
    }

    public List getEntries() {
        return entries;
    }
}
