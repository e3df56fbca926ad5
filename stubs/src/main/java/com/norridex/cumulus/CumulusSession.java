// Stand-in for the host's API: a user's session, with what the server keeps for it during the
// host's run (plug-in preferences and metadata templates).
package com.norridex.cumulus;

import java.util.HashMap;
import java.util.Map;

public class CumulusSession {

    private final UserContext userContext = new UserContext();
    private final Map preferences = new HashMap();
    private final Map templates = new HashMap();

    public UserContext getUserContext() {
        return userContext;
    }

    /** Server side: the stored preference data, by plug-in id. */
    public Map getPreferences() {
        return preferences;
    }

    /** Server side: the metadata templates, by name. */
    public Map getTemplates() {
        return templates;
    }
}
