/*
 * Stand-in for the CIM client library's uint16 value type.
 */
package org.snia.wbem.cim;

/**
 * Takes any int unchecked; the library rejects values outside 0 to 65535.
 */
public class UnsignedInt16 extends Number {

    private final int value;

    public UnsignedInt16(int value) {
        this.value = value;
    }

    public int intValue() { return value; }
    public long longValue() { return value; }
    public float floatValue() { return value; }
    public double doubleValue() { return value; }
    public String toString() { return Integer.toString(value); }
    public boolean equals(Object o) { return o instanceof UnsignedInt16 && ((UnsignedInt16) o).value == value; }
    public int hashCode() { return value; }
}
