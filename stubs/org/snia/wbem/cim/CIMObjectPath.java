/*
 * Stand-in for the CIM client library's object path: host, namespace, class name and keys.
 * Text form, as toString() writes and parse() reads:
 *   [host/][namespace:]ClassName[.Key="value",Key2="value"]
 * where host may carry a scheme and port ("https://cimhost:5989") and quotes and backslashes in
 * values are escaped with a backslash.
 */
package org.snia.wbem.cim;

import java.io.Serializable;
import java.util.Vector;

public class CIMObjectPath implements Serializable {

    private String host;
    private String nameSpace;
    private String objectName;
    private Vector keys = new Vector();

    public CIMObjectPath() {
    }

    /** A class name, or a whole path in the text form above. */
    public CIMObjectPath(String path) throws CIMException {
        parse(path);
    }

    public CIMObjectPath(String objectName, String nameSpace) {
        this.objectName = objectName;
        this.nameSpace = nameSpace;
    }

    public CIMObjectPath(String objectName, Vector keys) {
        this.objectName = objectName;
        this.keys = new Vector(keys);
    }

    /** Sets this path from its text form. */
    public void parse(String text) throws CIMException {
        if (text == null) {
            throw new CIMException("CIM_ERR_INVALID_PARAMETER", "null object path");
        }
        host = null;
        nameSpace = null;
        keys = new Vector();
        int eq = text.indexOf('=');
        int dot = text.lastIndexOf('.', eq < 0 ? text.length() : eq);
        if (eq >= 0 && dot < 0) {
            throw new CIMException("CIM_ERR_INVALID_PARAMETER", "bad object path " + text);
        }
        String prefix = eq < 0 ? text : text.substring(0, dot);
        int colon = prefix.lastIndexOf(':');
        objectName = prefix.substring(colon + 1);
        if (colon >= 0) {
            String ns = prefix.substring(0, colon);
            int scheme = ns.indexOf("//");
            int slash = scheme < 0 ? -1 : ns.indexOf('/', scheme + 2);
            if (scheme >= 0) {
                host = slash < 0 ? ns : ns.substring(0, slash);
                ns = slash < 0 ? null : ns.substring(slash + 1);
            }
            nameSpace = ns;
        }
        if (eq >= 0) {
            parseKeys(text.substring(dot + 1));
        }
    }

    private void parseKeys(String text) throws CIMException {
        int i = 0;
        while (i < text.length()) {
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                throw new CIMException("CIM_ERR_INVALID_PARAMETER", "bad keys " + text);
            }
            String name = text.substring(i, eq).trim();
            StringBuilder value = new StringBuilder();
            i = eq + 1;
            if (i < text.length() && text.charAt(i) == '"') {
                for (i++; i < text.length() && text.charAt(i) != '"'; i++) {
                    if (text.charAt(i) == '\\' && i + 1 < text.length()) {
                        i++;
                    }
                    value.append(text.charAt(i));
                }
                i++;
            } else {
                for (; i < text.length() && text.charAt(i) != ','; i++) {
                    value.append(text.charAt(i));
                }
            }
            addKey(name, new CIMValue(value.toString()));
            i++; // the comma
        }
    }

    public void addKey(String name, CIMValue value) {
        keys.addElement(new CIMProperty(name, value, true));
    }

    public Vector getKeys() {
        return keys;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /** The value text of the named key (name compared without case), or null. */
    private String getKeyValue(String name) {
        for (Object o : keys) {
            CIMProperty p = (CIMProperty) o;
            if (p.getName().equalsIgnoreCase(name)) {
                return String.valueOf(p.getValue());
            }
        }
        return null;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (host != null) {
            sb.append(host).append('/');
        }
        if (nameSpace != null) {
            sb.append(nameSpace).append(':');
        }
        sb.append(objectName);
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty p = (CIMProperty) keys.elementAt(i);
            String v = String.valueOf(p.getValue()).replace("\\", "\\\\").replace("\"", "\\\"");
            sb.append(i == 0 ? '.' : ',').append(p.getName()).append("=\"").append(v).append('"');
        }
        return sb.toString();
    }

    /** Same class (without case), namespace and keys (names without case, values as text, any order). */
    public boolean equals(Object o) {
        if (!(o instanceof CIMObjectPath)) {
            return false;
        }
        CIMObjectPath p = (CIMObjectPath) o;
        if (!String.valueOf(objectName).equalsIgnoreCase(String.valueOf(p.objectName))
            || !String.valueOf(nameSpace).equals(String.valueOf(p.nameSpace)) || keys.size() != p.keys.size()) {
            return false;
        }
        for (Object k : keys) {
            CIMProperty key = (CIMProperty) k;
            if (!String.valueOf(key.getValue()).equals(p.getKeyValue(key.getName()))) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int h = String.valueOf(objectName).toLowerCase().hashCode() ^ String.valueOf(nameSpace).hashCode();
        for (Object k : keys) {
            h += String.valueOf(((CIMProperty) k).getValue()).hashCode();
        }
        return h;
    }
}
