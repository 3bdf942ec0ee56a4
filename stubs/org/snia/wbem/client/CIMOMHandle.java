/*
 * Stand-in for the CIM client library's handle interface: the CIM operations the project calls.
 */
package org.snia.wbem.client;

import java.util.Enumeration;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;

/**
 * Declares only the read operations the project calls; the library's handle also has calls that
 * write instances and invoke methods.
 */
public interface CIMOMHandle {

    void close() throws CIMException;

    Enumeration enumerateInstanceNames(CIMObjectPath path) throws CIMException;

    Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
        boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;

    CIMInstance getInstance(CIMObjectPath path, boolean localOnly, boolean includeQualifiers,
        boolean includeClassOrigin, String[] propertyList) throws CIMException;

    Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass,
        String role, String resultRole) throws CIMException;

    Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role,
        String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
        throws CIMException;

    Enumeration referenceNames(CIMObjectPath path, String resultClass, String role) throws CIMException;

    Enumeration references(CIMObjectPath path, String resultClass, String role,
        boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;
}
