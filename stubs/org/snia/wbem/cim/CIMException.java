/*
 * Stand-in for the CIM client library's exception: carries the CIM error ID
 * (CIM_ERR_ACCESS_DENIED, CIM_ERR_NOT_FOUND, CIM_ERR_FAILED, CIMCLIENT_ERR_CONNECTION_FAILED, ...).
 */
package org.snia.wbem.cim;

public class CIMException extends Exception {

    private final String id;

    public CIMException(String id) {
        this(id, null);
    }

    public CIMException(String id, String detail) {
        super(detail == null ? id : id + ": " + detail);
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
