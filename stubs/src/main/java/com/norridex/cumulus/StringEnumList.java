// Stand-in for the host's API: the entries of a string-enum field, in one language.
package com.norridex.cumulus;

import java.util.List;

public class StringEnumList {

    private final List entries;

    public StringEnumList(List entries) {
        this.entries = entries;
    }

    public int countStrings() {
        return entries.size();
    }

    /** The stand-in's catalogs hold one language, so languageId picks nothing. */
    public StringEnum getString(int index, int languageId) throws CumulusException {
        if (index < 0 || index >= entries.size()) {
            throw new CumulusException("No string enum at " + index);
        }
        return (StringEnum) entries.get(index);
    }
}
