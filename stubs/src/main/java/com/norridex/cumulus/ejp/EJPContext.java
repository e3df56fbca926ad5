// Stand-in for the host's API: what the host hands a plug-in when it loads it.
package com.norridex.cumulus.ejp;

public class EJPContext {
}
