/*
 * Stand-in for the CIM client library's value: a Java object (String, Boolean, UnsignedInt16,
 * UnsignedInt64, CIMObjectPath, other Numbers, or a Vector of them for arrays) and its CIM type.
 */
package org.snia.wbem.cim;

import java.io.Serializable;
import java.util.Vector;

public class CIMValue implements Serializable {

    private final Object value;
    private final CIMDataType type;

    public CIMValue(Object value) {
        // Only references and strings get a type here; the library infers others.
        this(value, value instanceof CIMObjectPath ? new CIMDataType(CIMDataType.REFERENCE)
            : value instanceof String ? new CIMDataType(CIMDataType.STRING) : null);
    }

    public CIMValue(Object value, CIMDataType type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public CIMDataType getType() {
        return type;
    }

    /** The plain value text; array elements are joined with ",". */
    public String toString() {
        if (!(value instanceof Vector)) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : (Vector) value) {
            sb.append(sb.length() == 0 ? "" : ",").append(o);
        }
        return sb.toString();
    }
}
