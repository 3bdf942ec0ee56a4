/*
 * Stand-in for the CIMOM (the SMI-S provider of the storage devices): a small HTTP server on
 * 127.0.0.1 answering the CIM client stand-in's operations from a repository file.
 *
 * Start: java cimom.CimomServer <port> <repository file>
 *
 * Repository file, line based ('#' comments and blank lines are ignored):
 *   user <name> <password>                      the one login accepted
 *   class <ClassName> [<SuperClassName>]        every class used, with its superclass
 *   instance <namespace> <ClassName> [<alias>]  starts an instance; its properties follow
 *   key <PropName> <type> [<value>]             a key property
 *   prop <PropName> <type> [<value>]            another property
 * type is string, boolean, uint8..uint64, sint8..sint64, real32, real64, datetime, char16 or ref,
 * with "[]" for arrays; the value is the rest of the line (none means NULL), array elements are
 * separated by '|', and a ref is @alias or an object path "namespace:Class.Key=\"v\",...".
 * Association instances are instances with reference properties; associations are searched in
 * all namespaces, in file order.
 */
package cimom;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.cim.UnsignedInt64;

public class CimomServer {

    /** One instance of the repository, its properties still as text until resolved. */
    private static class Entry {
        String nameSpace, className;
        List<String[]> lines = new ArrayList<String[]>(); // {key|prop, name, type, value}
        CIMInstance instance;
        Map<String, Entry> refs = new LinkedHashMap<String, Entry>(); // reference property -> target
    }

    private final Map<String, String> classes = new LinkedHashMap<String, String>(); // lower name -> super
    private final Map<String, String> classNames = new HashMap<String, String>();   // lower name -> name
    private final List<Entry> entries = new ArrayList<Entry>();
    private final Map<String, Entry> aliases = new HashMap<String, Entry>();
    private String authorization;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.out.println("Usage: java cimom.CimomServer <port> <repository file>");
            System.exit(1);
        }
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("CIMOM listening on 127.0.0.1:" + args[0] + " with " + args[1]);
    }

    public static CimomServer start(int port, String repositoryFile) throws IOException {
        CimomServer s = new CimomServer();
        s.load(repositoryFile);
        System.setProperty("sun.net.httpserver.nodelay", "true"); // no 40 ms wait between header and body
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    private void load(String file) throws IOException {
        Entry e = null;
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            for (String line; (line = r.readLine()) != null;) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] w = line.split(" ", 4);
                if (w[0].equals("user")) {
                    authorization = "Basic " + Base64.getEncoder().encodeToString((w[1] + ":" + w[2]).getBytes());
                } else if (w[0].equals("class")) {
                    classes.put(w[1].toLowerCase(), w.length > 2 ? w[2].toLowerCase() : null);
                    classNames.put(w[1].toLowerCase(), w[1]);
                } else if (w[0].equals("instance")) {
                    e = new Entry();
                    e.nameSpace = w[1];
                    e.className = w[2];
                    entries.add(e);
                    if (w.length > 3) {
                        aliases.put(w[3], e);
                    }
                } else if ((w[0].equals("key") || w[0].equals("prop")) && e != null && w.length > 2) {
                    e.lines.add(new String[] { w[0], w[1], w[2], w.length > 3 ? w[3] : null });
                } else {
                    throw new IOException(file + ": bad line: " + line);
                }
            }
        }
        try {
            for (Entry entry : entries) {
                resolve(entry);
            }
        } catch (CIMException ce) {
            throw new IOException(file + ": " + ce.getMessage());
        }
    }

    private CIMInstance resolve(Entry e) throws CIMException {
        if (e.instance != null) {
            return e.instance;
        }
        if (!classes.containsKey(e.className.toLowerCase())) {
            throw new CIMException("CIM_ERR_INVALID_CLASS", "undeclared class " + e.className);
        }
        CIMObjectPath path = new CIMObjectPath(e.className, e.nameSpace);
        Vector props = new Vector();
        for (String[] l : e.lines) {
            CIMDataType type = CIMDataType.forName(l[2]);
            Object value = null;
            if (l[3] != null && type.isArray()) {
                Vector v = new Vector();
                for (String s : l[3].split("\\|", -1)) {
                    v.add(value(s, type.getType() - CIMDataType.ARRAY));
                }
                value = v;
            } else if (l[3] != null && type.getType() == CIMDataType.REFERENCE) {
                Entry target = l[3].startsWith("@") ? aliases.get(l[3].substring(1)) : find(new CIMObjectPath(l[3]), null);
                if (target == null) {
                    throw new CIMException("CIM_ERR_NOT_FOUND", "reference " + l[3]);
                }
                e.refs.put(l[1], target);
                value = resolve(target).getObjectPath();
            } else if (l[3] != null) {
                value = value(l[3], type.getType());
            }
            CIMValue cv = value == null ? null : new CIMValue(value, type);
            props.add(new CIMProperty(l[1], cv, l[0].equals("key")));
            if (l[0].equals("key")) {
                path.addKey(l[1], cv);
            }
        }
        e.instance = new CIMInstance(path, props);
        return e.instance;
    }

    private static Object value(String s, int type) {
        switch (type) {
            case 1: case 2: case 4: return Short.valueOf(s);
            case 3: return new UnsignedInt16(Integer.parseInt(s));
            case 5: case 8: return Long.valueOf(s);
            case 6: return Integer.valueOf(s);
            case 7: return new UnsignedInt64(Long.parseLong(s));
            case 10: return Boolean.valueOf(s);
            case 11: return Float.valueOf(s);
            case 12: return Double.valueOf(s);
            default: return s;
        }
    }

    private boolean isA(String className, String ancestor) {
        if (ancestor == null) {
            return true;
        }
        for (String c = className.toLowerCase(); c != null; c = classes.get(c)) {
            if (c.equalsIgnoreCase(ancestor)) {
                return true;
            }
        }
        return false;
    }

    private Entry find(CIMObjectPath path, String defaultNs) throws CIMException {
        String ns = path.getNameSpace() == null ? defaultNs : path.getNameSpace();
        for (Entry e : entries) {
            if ((ns == null || e.nameSpace.equalsIgnoreCase(ns)) && isA(e.className, path.getObjectName())
                && !path.getKeys().isEmpty() && keysMatch(resolve(e), path)) {
                return e;
            }
        }
        return null;
    }

    private static boolean keysMatch(CIMInstance instance, CIMObjectPath path) {
        for (Object k : path.getKeys()) {
            CIMProperty key = (CIMProperty) k;
            CIMProperty p = instance.getProperty(key.getName());
            if (p == null || !String.valueOf(p.getValue()).equals(String.valueOf(key.getValue()))) {
                return false;
            }
        }
        return true;
    }

    private void handle(HttpExchange x) throws IOException {
        Object result;
        if (!String.valueOf(authorization).equals(x.getRequestHeaders().getFirst("Authorization"))) {
            x.sendResponseHeaders(401, -1);
            x.close();
            return;
        }
        // Requests and replies here are Java-serialized objects, a request being {operation,
        // default namespace, arguments}, and errors come back as a serialized CIMException. A real
        // CIMOM speaks DMTF's CIM-XML over HTTP instead.
        try (ObjectInputStream in = new ObjectInputStream(x.getRequestBody())) {
            Object[] request = (Object[]) in.readObject();
            result = operation((String) request[0], (String) request[1], (Object[]) request[2]);
        } catch (CIMException ce) {
            result = ce;
        } catch (Exception e) {
            result = new CIMException("CIM_ERR_FAILED", e.toString());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(result);
        }
        x.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = x.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    private Vector operation(String op, String defaultNs, Object[] a) throws CIMException {
        CIMObjectPath path = (CIMObjectPath) a[0];
        String ns = path.getNameSpace() == null ? defaultNs : path.getNameSpace();
        // A namespace counts as known only if some instance lies in it, so a namespace with no
        // instance is refused, unlike a real CIMOM, which accepts any namespace it hosts.
        boolean known = false;
        for (Entry e : entries) {
            known |= e.nameSpace.equalsIgnoreCase(ns);
        }
        if (!known) {
            throw new CIMException("CIM_ERR_INVALID_NAMESPACE", ns);
        }
        String cls = path.getObjectName();
        if (op.startsWith("enumerate") && cls != null && !cls.isEmpty() && !classes.containsKey(cls.toLowerCase())) {
            throw new CIMException("CIM_ERR_INVALID_CLASS", cls);
        }
        Vector result = new Vector();
        if (op.equals("enumerateClassNames")) {
            String parent = cls == null || cls.isEmpty() ? null : cls.toLowerCase();
            for (Map.Entry<String, String> c : classes.entrySet()) {
                boolean child = parent == null ? c.getValue() == null : parent.equals(c.getValue());
                if (!c.getKey().equals(parent) && (child || (Boolean) a[1] && isA(c.getKey(), parent))) {
                    result.add(new CIMObjectPath(classNames.get(c.getKey()), ns));
                }
            }
        } else if (op.startsWith("enumerateInstance")) {
            for (Entry e : entries) {
                if (e.nameSpace.equalsIgnoreCase(ns) && isA(e.className, cls)) {
                    result.add(op.equals("enumerateInstances") ? select(e, (String[]) a[1]) : e.instance.getObjectPath());
                }
            }
        } else if (op.equals("getInstance")) {
            // An undeclared class gives CIM_ERR_NOT_FOUND here, since only enumerations check the
            // class; a CIMOM following DMTF's operations answers CIM_ERR_INVALID_CLASS.
            Entry e = find(path, ns);
            if (e == null) {
                throw new CIMException("CIM_ERR_NOT_FOUND", path.toString());
            }
            result.add(select(e, (String[]) a[1]));
        } else {
            Entry target = find(path, ns);
            if (target == null) {
                throw new CIMException("CIM_ERR_NOT_FOUND", path.toString());
            }
            boolean refs = op.startsWith("reference");
            String assocClass = (String) a[1];
            String resultClass = refs ? null : (String) a[2];
            String role = (String) a[refs ? 2 : 3];
            String resultRole = refs ? null : (String) a[4];
            for (Entry assoc : entries) {
                if (!isA(assoc.className, assocClass)) {
                    continue;
                }
                for (Map.Entry<String, Entry> r : assoc.refs.entrySet()) {
                    if (r.getValue() != target || (role != null && !role.equalsIgnoreCase(r.getKey()))) {
                        continue;
                    }
                    if (refs) {
                        result.add(op.equals("references") ? select(assoc, (String[]) a[3]) : assoc.instance.getObjectPath());
                        continue;
                    }
                    for (Map.Entry<String, Entry> other : assoc.refs.entrySet()) {
                        Entry o = other.getValue();
                        if (!other.getKey().equals(r.getKey()) && isA(o.className, resultClass)
                            && (resultRole == null || resultRole.equalsIgnoreCase(other.getKey()))) {
                            result.add(op.equals("associators") ? select(o, (String[]) a[5]) : o.instance.getObjectPath());
                        }
                    }
                }
            }
        }
        return result;
    }

    /** The instance with only the properties of the list (all when the list is null). */
    private static CIMInstance select(Entry e, String[] propertyList) {
        if (propertyList == null) {
            return e.instance;
        }
        Vector props = new Vector();
        for (Object p : e.instance.getProperties()) {
            for (String name : propertyList) {
                if (name.equalsIgnoreCase(((CIMProperty) p).getName())) {
                    props.add(p);
                }
            }
        }
        return new CIMInstance(e.instance.getObjectPath(), props);
    }
}
