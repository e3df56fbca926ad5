// Stand-in for the maker's helper library: operating system checks.
package com.norridex.common.utils.generic;

public class OSTools {

    public static boolean isWin() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
