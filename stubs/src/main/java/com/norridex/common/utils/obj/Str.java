// Stand-in for the maker's helper library: string checks.
package com.norridex.common.utils.obj;

public class Str {

    /** True for null, empty or blank text. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
