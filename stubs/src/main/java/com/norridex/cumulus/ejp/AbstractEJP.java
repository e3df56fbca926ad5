// Stand-in for the host's API: the base of a plug-in that the host loads.
package com.norridex.cumulus.ejp;

public abstract class AbstractEJP {

    private EJPContext context;

    public void initialize(EJPContext context) {
        this.context = context;
    }

    public abstract String getID();

    public abstract String getName();
}
