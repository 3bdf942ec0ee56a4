/*
 * Stand-in for the CIM client library's uint64 value type (values up to Long.MAX_VALUE).
 */
package org.snia.wbem.cim;

public class UnsignedInt64 extends Number {

    private final long value;

    public UnsignedInt64(long value) {
        this.value = value;
    }

    public int intValue() { return (int) value; }
    public long longValue() { return value; }
    public float floatValue() { return value; }
    public double doubleValue() { return value; }
    public String toString() { return Long.toString(value); }
    public boolean equals(Object o) { return o instanceof UnsignedInt64 && ((UnsignedInt64) o).value == value; }
    public int hashCode() { return (int) (value ^ (value >>> 32)); }
}
