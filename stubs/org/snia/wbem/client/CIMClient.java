/*
 * Stand-in for the CIM client library's client. Each operation is sent to the CIMOM at the
 * namespace URL as an HTTP POST with basic authentication; the body is the Java-serialized
 * request {operation, namespace, arguments...}, the answer the serialized result (a Vector) or
 * CIMException. Failures map to CIM error IDs: HTTP 401 is CIM_ERR_ACCESS_DENIED, any I/O
 * failure (refused, unreachable, TLS to a plain port, time-out) CIMCLIENT_ERR_CONNECTION_FAILED.
 */
package org.snia.wbem.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;

/**
 * Sends every operation as a serialized Java request to the namespace URL and reads back a Vector
 * or CIMException, whereas the library's client speaks CIM-XML over HTTP.
 */
public class CIMClient implements CIMOMHandle {

    private final CIMNameSpace nameSpace;
    private final String authorization;
    private int timeout;

    /** The last argument (protocol version in the original API) is not used. */
    public CIMClient(CIMNameSpace nameSpace, String user, String password, int version) throws CIMException {
        this.nameSpace = nameSpace;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
    }

    /** Connect and read time-out in milliseconds; 0 waits for ever. */
    public void setTimeout(int timeout) throws CIMException {
        this.timeout = timeout;
    }

    /**
     * Does nothing here, while the library's client ends its session with the CIMOM.
     */
    public void close() throws CIMException {
    }

    public Enumeration enumerateClassNames(CIMObjectPath path, boolean deep) throws CIMException {
        return call("enumerateClassNames", path, deep);
    }

    public Enumeration enumerateInstanceNames(CIMObjectPath path) throws CIMException {
        return call("enumerateInstanceNames", path);
    }

    public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
        boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
        // Only the path and property list reach the server here; the library also sends deep,
        // localOnly, includeQualifiers and includeClassOrigin.
        return call("enumerateInstances", path, propertyList);
    }

    public CIMInstance getInstance(CIMObjectPath path, boolean localOnly, boolean includeQualifiers,
        boolean includeClassOrigin, String[] propertyList) throws CIMException {
        // The three flags are dropped here, unlike in the library, which passes them to the CIMOM.
        return (CIMInstance) call("getInstance", path, propertyList).nextElement();
    }

    public Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass,
        String role, String resultRole) throws CIMException {
        return call("associatorNames", path, assocClass, resultClass, role, resultRole);
    }

    public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role,
        String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
        throws CIMException {
        return call("associators", path, assocClass, resultClass, role, resultRole, propertyList);
    }

    public Enumeration referenceNames(CIMObjectPath path, String resultClass, String role) throws CIMException {
        return call("referenceNames", path, resultClass, role);
    }

    public Enumeration references(CIMObjectPath path, String resultClass, String role,
        boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
        return call("references", path, resultClass, role, propertyList);
    }

    private Enumeration call(String operation, Object... args) throws CIMException {
        Object result;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(nameSpace.getUrl()).openConnection();
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setDoOutput(true);
            con.setRequestProperty("Authorization", authorization);
            con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(request)) {
                out.writeObject(new Object[] { operation, nameSpace.getNameSpace(), args });
            }
            con.setFixedLengthStreamingMode(request.size());
            try (OutputStream out = con.getOutputStream()) {
                request.writeTo(out);
            }
            if (con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new CIMException("CIM_ERR_ACCESS_DENIED");
            }
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new CIMException("CIM_ERR_FAILED", "HTTP " + con.getResponseCode());
            }
            try (ObjectInputStream in = new ObjectInputStream(con.getInputStream())) {
                result = in.readObject();
            }
        } catch (IOException e) {
            throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED", e.toString());
        } catch (ClassNotFoundException e) {
            throw new CIMException("CIM_ERR_FAILED", e.toString());
        }
        if (result instanceof CIMException) {
            throw (CIMException) result;
        }
        return ((Vector) result).elements();
    }
}
