// Stand-in for the host's API: plug-in preferences, kept on the session's server side.
package com.norridex.cumulus.modules.ejpregistries.general;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.utils.JPack;

public class GeneralEJPRegistry {

    /** What was stored for the plug-in, else an empty record pack. */
    public JPack getPreferencesAsJPack(CumulusSession session, String ejpId) {
        JPack pack = JPack.newRecordPack();
        byte[] data = (byte[]) session.getPreferences().get(ejpId);
        if (data != null) {
            try {
                pack.initializeFromData(data);
            } catch (CumulusException e) {
                throw new IllegalStateException(e);
            }
        }
        return pack;
    }

    public void setPreferences(CumulusSession session, String ejpId, JPack pack) {
        session.getPreferences().put(ejpId, pack.getData());
    }
}
