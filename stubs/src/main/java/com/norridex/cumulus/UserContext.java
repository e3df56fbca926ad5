// Stand-in for the host's API: the permissions granted to the session's user.
package com.norridex.cumulus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class UserContext {

    private final Set granted = new HashSet();

    /** Host side: grants a permission on a catalog, or on the server where catalog is null. */
    public void grant(String permission, Catalog catalog) {
        granted.add(Arrays.asList(new Object[] { permission, catalog }));
    }

    public boolean hasServerPermission(String permission) {
        return hasPermission(permission, null);
    }

    public boolean hasPermission(String permission, Catalog catalog) {
        return granted.contains(Arrays.asList(new Object[] { permission, catalog }));
    }
}
