// Stand-in for the host's API: the host's registries.
package com.norridex.cumulus.modules;

import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry;

public class RegistryManager {

    private static final RegistryManager instance = new RegistryManager();
    private final GeneralEJPRegistry generalEJPRegistry = new GeneralEJPRegistry();

    public static RegistryManager getInstance() {
        return instance;
    }

    public GeneralEJPRegistry getGeneralEJPRegistry() {
        return generalEJPRegistry;
    }
}
