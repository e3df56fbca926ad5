// Stand-in for the host's API: the host's own form of a pack, as the host's plug-ins exchange it.
package com.norridex.cumulus;

import com.norridex.cumulus.utils.JPack;

public class Pack {

    /** The item type of raw bytes. */
    public static final int PACK_TYPE_BYTE = 1;

    private final JPack pack;

    public Pack(JPack pack) {
        this.pack = pack;
    }

    /** The pack's text form. */
    public String toString() {
        return pack.toString();
    }
}
