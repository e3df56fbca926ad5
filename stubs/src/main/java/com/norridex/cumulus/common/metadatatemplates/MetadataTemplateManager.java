// Stand-in for the host's API: the metadata templates on the session's server side.
package com.norridex.cumulus.common.metadatatemplates;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.prefs.MetadataTemplate;

import java.util.ArrayList;
import java.util.Collection;

public class MetadataTemplateManager {

    private final CumulusSession session;

    public MetadataTemplateManager(CumulusSession session) {
        this.session = session;
    }

    public Collection getTemplateNames() {
        return new ArrayList(session.getTemplates().keySet());
    }

    /** Null where there is no template of that name. */
    public MetadataTemplate getTemplate(String name) {
        return (MetadataTemplate) session.getTemplates().get(name);
    }
}
