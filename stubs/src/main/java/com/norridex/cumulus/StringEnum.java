// Stand-in for the host's API: one entry of a string-enum field.
package com.norridex.cumulus;

public class StringEnum {

    private final int id;
    private final String string;

    public StringEnum(int id, String string) {
        this.id = id;
        this.string = string;
    }

    public int getID() {
        return id;
    }

    public String getString() {
        return string;
    }
}
