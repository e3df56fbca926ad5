// Stand-in for the host's API: the base of a plug-in that the host loads.
package com.norridex.cumulus.ejp;

public abstract class AbstractEJP {

    /** Called by the host once it has loaded the plug-in; the stand-in's context holds nothing. */
    public void initialize(EJPContext context) {
    }

    public abstract String getID();

    public abstract String getName();
}
