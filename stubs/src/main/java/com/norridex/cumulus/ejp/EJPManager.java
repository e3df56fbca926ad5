// Stand-in for the host's API: passes messages to other plug-ins. The host's plug-ins are not
// rebuilt here, so a call is only logged with its target and message.
package com.norridex.cumulus.ejp;

import org.apache.log4j.Logger;

public class EJPManager {

    private static final Logger log = Logger.getLogger(EJPManager.class);
    private static final EJPManager instance = new EJPManager();

    public static EJPManager getInstance() {
        return instance;
    }

    public void call(String ejpId, String message) {
        log.info("call " + ejpId + ": " + message);
    }
}
