// Stand-in for the host's API: a pack of typed items, kept by four-character key (record pack)
// or by position (list pack), with a binary form that getData writes and initializeFromData reads.
package com.norridex.cumulus.utils;

import com.norridex.cumulus.CumulusException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JPack {

    private static final int MAGIC = buildKey("JPck");
    private static final int TYPE_INT = 2;
    private static final int TYPE_STRING = 3;
    private static final int TYPE_PACK = 4;

    private boolean list;
    /** Integer key to {Integer type, byte[] data}, in the order the items were put. */
    private Map items = new LinkedHashMap();

    private JPack(boolean list) {
        this.list = list;
    }

    public static JPack newRecordPack() {
        return new JPack(false);
    }

    public static JPack newListPack() {
        return new JPack(true);
    }

    /** Four characters into one int, the first in the highest byte. */
    public static int buildKey(String key) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result = (result << 8) | (key.charAt(i) & 0xff);
        }
        return result;
    }

    public void putInt(int key, int value) {
        putItemData(key, TYPE_INT, ByteBuffer.allocate(4).putInt(value).array());
    }

    /** Appends a string to a list pack. */
    public void putStringAt(String value) {
        putItemData(items.size(), TYPE_STRING, value.getBytes(StandardCharsets.UTF_8));
    }

    public void putPackage(int key, JPack pack) {
        putItemData(key, TYPE_PACK, pack.getData());
    }

    public void putItemData(int key, int type, byte[] data) {
        items.put(new Integer(key), new Object[] { new Integer(type), data });
    }

    /** The item's bytes, or null where there is no item of that key and type. */
    public byte[] getItemData(int key, int type) {
        Object[] item = (Object[]) items.get(new Integer(key));
        return item != null && ((Integer) item[0]).intValue() == type ? (byte[]) item[1] : null;
    }

    public boolean hasItem(int key) {
        return items.containsKey(new Integer(key));
    }

    public void deleteItem(int key) {
        items.remove(new Integer(key));
    }

    public int countItems() {
        return items.size();
    }

    public int getIndKey(int index) {
        return ((Integer) new ArrayList(items.keySet()).get(index)).intValue();
    }

    public byte[] getData() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MAGIC);
            out.writeBoolean(list);
            out.writeInt(items.size());
            for (Iterator i = items.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                Object[] item = (Object[]) entry.getValue();
                out.writeInt(((Integer) entry.getKey()).intValue());
                out.writeInt(((Integer) item[0]).intValue());
                out.writeInt(((byte[]) item[1]).length);
                out.write((byte[]) item[1]);
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces this pack's items with those of data, as getData wrote them. */
    public void initializeFromData(byte[] data) throws CumulusException {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readInt() != MAGIC) {
                throw new CumulusException("The data is no pack");
            }
            boolean newList = in.readBoolean();
            Map newItems = new LinkedHashMap();
            for (int n = in.readInt(); n > 0; n--) {
                Integer key = new Integer(in.readInt());
                Integer type = new Integer(in.readInt());
                int length = in.readInt();
                if (length < 0 || length > in.available()) {
                    throw new CumulusException("The pack is cut short");
                }
                byte[] itemData = new byte[length];
                in.readFully(itemData);
                newItems.put(key, new Object[] { type, itemData });
            }
            if (in.available() > 0) {
                throw new CumulusException("The pack has trailing bytes");
            }
            list = newList;
            items = newItems;
        } catch (IOException e) {
            throw new CumulusException("The data is no pack: " + e.getMessage());
        }
    }

    /** The text form: {Comd: 1, Parm: ["METADATA_TEMPLATES"]}. */
    public String toString() {
        StringBuffer sb = new StringBuffer(list ? "[" : "{");
        for (Iterator i = items.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            int key = ((Integer) entry.getKey()).intValue();
            Object[] item = (Object[]) entry.getValue();
            byte[] data = (byte[]) item[1];
            if (!list) {
                sb.append(new String(ByteBuffer.allocate(4).putInt(key).array(), StandardCharsets.ISO_8859_1)).append(": ");
            }
            switch (((Integer) item[0]).intValue()) {
            case TYPE_INT:
                sb.append(ByteBuffer.wrap(data).getInt());
                break;
            case TYPE_STRING:
                sb.append('"').append(new String(data, StandardCharsets.UTF_8)).append('"');
                break;
            case TYPE_PACK:
                JPack pack = newRecordPack();
                try {
                    pack.initializeFromData(data);
                    sb.append(pack);
                } catch (CumulusException e) {
                    sb.append("<bad pack>");
                }
                break;
            default:
                sb.append('<').append(data.length).append(" bytes>");
            }
            if (i.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append(list ? "]" : "}").toString();
    }
}
