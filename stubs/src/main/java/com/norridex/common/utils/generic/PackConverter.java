// Stand-in for the maker's helper library: turns a plug-in pack into the host's pack.
package com.norridex.common.utils.generic;

import com.norridex.cumulus.Pack;
import com.norridex.cumulus.utils.JPack;

public class PackConverter {

    public static Pack toPack(JPack pack) {
        return new Pack(pack);
    }
}
