/*
 * Stand-in for the CIM client library's property: name, value (null for a NULL property) and
 * whether it is a key.
 */
package org.snia.wbem.cim;

import java.io.Serializable;

public class CIMProperty implements Serializable {

    private final String name;
    private final CIMValue value;
    private final boolean key;

    public CIMProperty(String name, CIMValue value, boolean key) {
        this.name = name;
        this.value = value;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public CIMValue getValue() {
        return value;
    }

    public boolean isKey() {
        return key;
    }

    public String toString() {
        return name + "=" + value;
    }
}
