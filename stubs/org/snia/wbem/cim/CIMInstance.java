/*
 * Stand-in for the CIM client library's instance: class name, path and properties.
 */
package org.snia.wbem.cim;

import java.io.Serializable;
import java.util.Vector;

public class CIMInstance implements Serializable {

    private final CIMObjectPath path;
    private final Vector properties;

    public CIMInstance(CIMObjectPath path, Vector properties) {
        this.path = path;
        this.properties = properties;
    }

    public String getClassName() {
        return path.getObjectName();
    }

    public String getName() {
        return path.getObjectName();
    }

    public CIMObjectPath getObjectPath() {
        return path;
    }

    /** The key properties of the instance. */
    public Vector getKeyValuePairs() {
        return path.getKeys();
    }

    public Vector getProperties() {
        return properties;
    }

    /** The named property (name compared without case), or null. */
    public CIMProperty getProperty(String name) {
        for (Object o : properties) {
            if (((CIMProperty) o).getName().equalsIgnoreCase(name)) {
                return (CIMProperty) o;
            }
        }
        return null;
    }

    public String toString() {
        return path + " " + properties.size() + " properties";
    }
}
