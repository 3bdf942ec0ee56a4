/*
 * Stand-in for the CIM client library's namespace: the CIMOM's URL ("http://host:port" with or
 * without a path such as "/cimom") and the CIM namespace operations default to.
 */
package org.snia.wbem.cim;

public class CIMNameSpace {

    private final String url;
    private final String nameSpace;

    public CIMNameSpace(String url, String nameSpace) {
        this.url = url;
        this.nameSpace = nameSpace;
    }

    public String getUrl() {
        return url;
    }

    public String getNameSpace() {
        return nameSpace;
    }
}
