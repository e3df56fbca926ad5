// Stand-in for the host's API: the host's checked exception.
package com.norridex.cumulus;

public class CumulusException extends Exception {

    public CumulusException(String message) {
        super(message);
    }
}
