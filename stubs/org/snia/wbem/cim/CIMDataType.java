/*
 * Stand-in for the CIM client library's data type: an int code (9 = string, 41 = reference,
 * an array type is its element code + 20) and its MOF name.
 */
package org.snia.wbem.cim;

import java.io.Serializable;
import java.util.Arrays;

public class CIMDataType implements Serializable {

    public static final int STRING = 9;
    public static final int REFERENCE = 41;
    public static final int ARRAY = 20;

    static final String[] NAMES = { null, "uint8", "sint8", "uint16", "sint16", "uint32", "sint32",
        "uint64", "sint64", "string", "boolean", "real32", "real64", "datetime", "char16" };

    private final int type;

    public CIMDataType(int type) {
        this.type = type;
    }

    /** Parses a MOF type name such as "uint16", "string[]" or "ref". */
    public static CIMDataType forName(String name) {
        boolean array = name.endsWith("[]");
        String base = array ? name.substring(0, name.length() - 2) : name;
        int code = "ref".equals(base) ? REFERENCE : Arrays.asList(NAMES).indexOf(base);
        if (code < 0) {
            throw new IllegalArgumentException("unknown CIM type " + name);
        }
        return new CIMDataType(array ? code + ARRAY : code);
    }

    public int getType() {
        return type;
    }

    public boolean isArray() {
        return type > ARRAY && type != REFERENCE;
    }

    public String toString() {
        if (type == REFERENCE) {
            return "reference";
        }
        return isArray() ? NAMES[type - ARRAY] + "[]" : NAMES[type];
    }
}
