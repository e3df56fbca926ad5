// Stand-in for the host's API: a field identifier, kept in its braced text form.
package com.norridex.cumulus;

public class GUID {

    public static final GUID UID_REC_THUMBNAIL = new GUID("{5a1c0001-0000-4000-8000-00000000a001}");
    public static final GUID UID_REC_RECORD_NAME = new GUID("{5a1c0001-0000-4000-8000-00000000a002}");
    public static final GUID UID_REC_ASSET_NAME = new GUID("{5a1c0001-0000-4000-8000-00000000a003}");

    private final String text;

    public GUID(long data1, int data2, int data3, int b0, int b1, int b2, int b3, int b4, int b5, int b6, int b7) {
        this(String.format("{%08x-%04x-%04x-%02x%02x-%02x%02x%02x%02x%02x%02x}", data1 & 0xffffffffL,
                data2 & 0xffff, data3 & 0xffff, b0 & 0xff, b1 & 0xff, b2 & 0xff, b3 & 0xff, b4 & 0xff, b5 & 0xff,
                b6 & 0xff, b7 & 0xff));
    }

    public GUID(String text) {
        this.text = text.toLowerCase();
    }

    public boolean equals(Object o) {
        return o instanceof GUID && ((GUID) o).text.equals(text);
    }

    public int hashCode() {
        return text.hashCode();
    }

    public String toString() {
        return text;
    }
}
