/*
 * Command-line test tool that connects to a WBEM server, finds the top-level computer systems
 * there and runs a data-collection harvester on each one, driven by a parsed control file. main
 * takes settings from the arguments or, with two or fewer arguments, from an interactive prompt,
 * then builds a SmiTest and calls collectAll. collectAll runs the steps in a fixed order: connect,
 * parse the control file, findDevices, processDevice for each device found, then close the client.
 * Every step shares the one client in _cClient, and the harvesters share the parsed collection,
 * consumer and trace held in fields.
 */
import com.hp.mx.core.tools.datacollection.rmi.DcController;
import com.hp.storage.dc.DCException;
import com.hp.storage.dc.TestConsumer;
import com.hp.storage.dc.WbemCollection;
import com.hp.storage.dc.WbemConsumer;
import com.hp.storage.dc.WbemHarvester;
import com.hp.storage.dc.WbemParser;
import com.hp.storage.dc.WbemTrace;
import com.hp.storage.util.Gui;
import com.hp.wbemutil.CIMUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;

/**
 * Use for testing SMI-S data collection.
 * The control file is read from ./config/datacol/.
 *
 * usage:  java SmiTest <ctrlfile> <host> [<port> [<namespace> [<user> <passwd>][<method>]]]
 * With no host (or only a host) given, the connection settings are asked for interactively.
 */
public class SmiTest {

    // Test tool name and version.
    private static final String TOOL = "SmiTest";
    private static final String VERSION = "01.00.01";

    protected String _sCtrlfile = null;

    /**
     * Set by collectAll from the parsed control file and handed to every harvester, so it must be
     * parsed before any device is processed.
     */
    protected WbemCollection _wc = null;
    /**
     * One consumer instance, created in the constructor, is shared by the harvesters of all
     * devices.
     */
    protected WbemConsumer _wco = null;

    /**
     * Replaced on each connection attempt; connect(String,boolean) closes the previous client
     * before making a new one.
     */
    protected CIMClient _cClient = null;
    protected CIMNameSpace _cNameSpace;
    protected String _sNameSpace;
    protected boolean _bSSL;

    protected String _user;
    protected String _pass;

    protected String _hostname;
    protected String _port;

    /**
     * findDevices fills _vpDevice and _voDevice in step, so index i of each refers to the same
     * top-level system.
     */
    protected Vector _vpDevice;
    protected Vector _voDevice;

    protected Vector _vsDeviceList;
    protected Vector _vsRegProfList;

    /**
     * Passed unchanged to collectFromDevice for every device.
     */
    protected int _method;

    protected WbemTrace _trace = null;

    /**
     * SmiTest() CTOR
     */
    public SmiTest(String hst, String prt, String usr, String pas, String ns, int nMethod) {
        _vpDevice = new Vector();
        _voDevice = new Vector();
        _vsDeviceList = new Vector();
        _vsRegProfList = new Vector();
        _hostname = hst;
        _port = prt;
        _user = usr;
        _pass = pas;
        _sNameSpace = ns;
        _method = nMethod;
        _vsDeviceList.add("Name");
        _vsDeviceList.add("NameFormat");
        _vsDeviceList.add("ElementName");
        _vsDeviceList.add("Dedicated");
        _vsDeviceList.add("OperationalStatus");
        _vsDeviceList.add("Caption");
        _vsDeviceList.add("Description");

        _vsRegProfList.add("RegisteredName");

        System.out.println("HOST   = " + _hostname);
        System.out.println("PORT   = " + _port);
        System.out.println("NAMESP = " + _sNameSpace);
        System.out.println("USER   = " + _user);
        System.out.println("PASSWD = *****");
        System.out.println("METHOD = " + _method);
        // The consumer and trace are made once here and reused for every device in collectAll.
        _wco = new TestConsumer();

        _trace = new WbemTrace();
    } //CTOR

    // ----------------------------------
    // METHOD - collectAll()
    // ----------------------------------

    protected void collectAll(String sCtrlfile) {
        // The path is relative to the working directory, so the tool must be started from the
        // folder that holds config/datacol.
        _sCtrlfile = "./config/datacol/" + sCtrlfile;
        // connect exits the process if both protocols fail, so the steps below always run with a
        // connected client.
        connect();

        WbemParser wp = new WbemParser();
        _wc = wp.parse(_sCtrlfile);
        findDevices();
        // Counted from _voDevice, which grows together with _vpDevice in findDevices.
        int n = getDeviceCount();
        System.out.println("Device count = " + n);
        for (int i = 0; i < n; i++) {
            CIMObjectPath pDevice = (CIMObjectPath) _vpDevice.elementAt(i);
            System.out.println("\nDevice[" + i + "]");
            processDevice(pDevice);
        }

        try {
            // Runs once, after all devices; a close error is printed and not rethrown.
            _cClient.close();
        }
        catch (CIMException ce) {
            System.out.println("CIMException on _cClient.close()");
            ce.printStackTrace();
        }
    } //collectAll()

    // ----------------------------------
    // CONNECTION METHODS
    // ----------------------------------

  /*
   * SSL is chosen by port: 5988 uses NON-SSL, any other port uses SSL (https).
   * If the first attempt fails, the alternate protocol is tried once.
   */

    protected void connect() {
        // A plain string comparison: "5989" or any other value, such as "05988", selects SSL.
        if (_port.equals("5988")) {
            _bSSL = false;
        }
        else {
            _bSSL = true;
        }
        try {
            connect(_sNameSpace, _bSSL);
        }
        catch (CIMException ce) {
            // The protocol is flipped once, so a port that does not match its usual protocol still
            // connects on the second try; if that also fails, the tool exits with status 1.
            _bSSL = !_bSSL;
            try {
                connect(_sNameSpace, _bSSL);
            }
            catch (CIMException ce2) {
                System.out.println("EXCEPTION MAKING CONNECTION!!!!! ");
                ce2.printStackTrace();
                System.exit(1);
            }
        }
    } //connect()

    protected void connect(String sNameSpace, boolean bSSL) throws CIMException {
        String sProtocol = "http";
        if (bSSL) {
            sProtocol = "https";
        }
        CIMNameSpace cNameSpace = new CIMNameSpace(sProtocol + "://" + _hostname + ":" + _port, sNameSpace);
        try {

            System.out.println("Connect to " + _hostname + " in namespace " + sNameSpace + " with SSL=" + bSSL);
            // Closing the old client first means a failed first attempt does not leave its
            // connection open when connect() retries.
            if (_cClient != null) {
                _cClient.close();
            }
            _cClient = new CIMClient(cNameSpace, _user, _pass, 2);
            // Set 5 minutes timeout (300000 ms):
            _cClient.setTimeout(1000 * 60 * 5);

            // Verify the connection with a simple request
            // The result is not used; the call only forces a round trip, so bad credentials or the
            // wrong protocol throw a CIMException here and not later in findDevices.
            _cClient.enumerateClassNames(new CIMObjectPath("CIM_ComputerSystem"), false);
        }
        catch (CIMException ce) {
            System.out.println("Exception connecting: ID=" + ce.getID() + "; Msg=" + ce.getMessage());
            // Rethrown so that connect() can retry with the other protocol.
            throw ce;
        }
    } //connect(String,boolean)

    // ----------------------------------
    // SYNCHRONOUS ASSOCIATOR TRAVERSAL
    // ----------------------------------

    protected void findDevices() {
        System.out.println("-- finding (top-level) arrays -->");
        try {
            //association = CIM_ComponentCS
            //source = CIM_ComputerSystem
            //component = CIM_ComputerSystem

            System.out.println("  Enumerating instances of CIM_ComputerSystem...");
            CIMObjectPath pComputerSystem = new CIMObjectPath("CIM_ComputerSystem");
            // A system is kept as a device only when its CIM_ComponentCS associator lookup returns
            // nothing; each kept system is stored both as a path and as a full instance.
            Enumeration eComputerSystem = _cClient.enumerateInstanceNames(pComputerSystem);
            while (eComputerSystem.hasMoreElements()) {
                pComputerSystem = (CIMObjectPath) eComputerSystem.nextElement();
                System.out.println("  " + pComputerSystem.toString());

                Enumeration csTopEnum = null;
                try {
                    csTopEnum = CIMUtil.associatorNames(_cClient,
                            pComputerSystem,
                            "CIM_ComponentCS",
                            "CIM_ComputerSystem",
                            null,
                            "GroupComponent");
                }
                catch (CIMException ce) {}
                // A failed lookup leaves csTopEnum null, so that system is treated as top-level
                // and kept.
                if ((csTopEnum != null) && csTopEnum.hasMoreElements()) {
                    continue; //skip if this ComputerSystem is a member of some parent
                }

                _vpDevice.add(pComputerSystem);

                CIMInstance oComputerSystem = _cClient.getInstance(pComputerSystem, false, false, false, null);
                _voDevice.add(oComputerSystem);
                System.out.println("  -- top level --");
            }
        }
        catch (CIMException ce) {
            // An exception from the enumeration or from getInstance ends the loop; devices added
            // before it stay in the vectors.
            System.out.println("EXCEPTION ENUMERATING ComputerSystem!!!!! ");
            ce.printStackTrace();
        }
    }

    protected int getDeviceCount() {
        return _voDevice.size();
    }

    // ----------------------------------
    // DEVICE METHODS
    // ----------------------------------

    protected void processDevice(CIMObjectPath pDevice) {
        long lInfStartMillis;

        // Collect the configuration and inferred information
        lInfStartMillis = new Date().getTime();

        // A new harvester per device, built over the shared collection and consumer.
        WbemHarvester wt = new WbemHarvester(_wc, _wco);
        String sDevName = "dummy";
        DcController dcCtlr = DcController.getDefaultController();
        try {
            wt.collectFromDevice(_cClient, pDevice, -1L, -1L, _trace, sDevName, dcCtlr, _method);
        }
        catch (DCException dce) {
            // The error is printed and not rethrown, so the timing below is still reported and
            // collectAll goes on with the next device.
            System.out.println("DCException from collectFromDevice(): " + dce.getText());
            dce.printStackTrace();
        }
        long lInfEndMillis = new Date().getTime();
        System.out.println("");
        System.out.println("Execution Time:  " + getElapsedTime(lInfStartMillis, lInfEndMillis));
        System.out.println("");
    }

    /**
     * Example: 125250 ms gives 125250/60000 = 2 minutes, (125250%60000)/1000 = 5 seconds and
     * 125250%1000 = 250 ms, so "2 minutes,  5 seconds,  250 ms"; a zero minute or second part is
     * left out, while the ms part is always shown, e.g. 1000 ms gives "1 second,  0 ms".
     */
    private String getElapsedTime(long lStart, long lEnd) {
        long lTotalTime = (lEnd - lStart);
        int iMinutes = (int) (lTotalTime / (1000 * 60));
        int iSeconds = (int) ((lTotalTime % (1000 * 60)) / 1000);
        int iMilliSeconds = (int) (lTotalTime % 1000);

        String sElapsedTime = "";
        if (iMinutes == 1) {
            sElapsedTime = sElapsedTime + iMinutes + " minute,  ";
        }
        else {
            if (iMinutes > 1) {
                sElapsedTime = sElapsedTime + iMinutes + " minutes,  ";
            }
        }
        if (iSeconds == 1) {
            sElapsedTime = sElapsedTime + iSeconds + " second,  ";
        }
        else {
            if (iSeconds > 1) {
                sElapsedTime = sElapsedTime + iSeconds + " seconds,  ";
            }
        }
        sElapsedTime = sElapsedTime + iMilliSeconds + " ms";

        return sElapsedTime;
    }

    /**
     * getStringProperty()
     */
    private String getStringProperty(CIMInstance inst, String prop) {
        // Returns a marker string instead of failing: "MISSING" for an absent property, "UNKNOWN"
        // for a null value, "BADTYPE" for a non-string type; a string value is returned trimmed.
        CIMProperty instProp = inst.getProperty(prop);
        if (instProp == null) {
            System.out.println("** Missing property for String " + prop);
            return "MISSING";
        }
        CIMValue instVal = instProp.getValue();
        if (instVal == null) {
            System.out.println("** Missing value for String " + prop);
            return "UNKNOWN";
        }
        if (instVal.getType().getType() == CIMDataType.STRING) {
            return ((String) instVal.getValue()).trim();
        }
        return "BADTYPE";
    }

    // ----------------------------------
    // MAIN() AND CO
    // ----------------------------------

    public static void displaySyntax() {
        System.out.println("Usage: WbemTest <ctrlfile> <host> [<port> [<namespace> [<user> <passwd>][<method>]]]");
        System.out.println("       Defaults:   ...     ...     5989 root administrator administrator 1");
    }

    public static void main(String[] args) {
        //default values
        String ctrlfile = "smisu";
        String host = "smi-host.example";
        String port = "5989";
        String namespace = "root";
        String user = "administrator";
        String password = "administrator";
        int method = 1;

        System.out.println(TOOL + " " + VERSION);
        System.out.println("------------------");

        // Only the control file is required; with no arguments the syntax is printed and the
        // process exits with -1.
        if (args.length < 1) {
            displaySyntax();
            System.exit(-1);
        }
        ctrlfile = args[0];

        // With one or two arguments the connection settings come from an interactive prompt; a
        // second argument is handed to the prompt.
        if (args.length <= 2) {
            Gui g = new Gui();
            Properties p = null;
            if (args.length == 2) {
                p = g.getUserInput(args[1]);
            }
            else {
                p = g.getUserInput();
            }
            // If the prompt returns null or no properties, args is left as it was and the defaults
            // above fill in the missing values.
            if ((p != null) && (p.size() != 0)) {
                // The rebuilt array holds six entries, so the method keeps its default of 1.
                args = new String[6];
                args[0] = ctrlfile;
                args[1] = p.getProperty("ip");
                args[2] = p.getProperty("port");
                args[3] = p.getProperty("namespace");
                args[4] = p.getProperty("user");
                args[5] = p.getProperty("pass");
            }
        }

        // Each positional argument replaces its default only when present.
        if (args.length > 1) {
            host = args[1];
        }

        if (args.length > 2) {
            port = args[2];
        }

        if (args.length > 3) {
            namespace = args[3];
        }

        if (args.length > 4) {
            user = args[4];

        }
        if (args.length > 5) {
            password = args[5];
        }
        if (args.length > 6) {
            // A non-numeric method is not caught here, so the NumberFormatException ends the
            // program with a stack trace.
            method = Integer.parseInt(args[6]);
        }

        SmiTest cimTest = new SmiTest(host, port, user, password, namespace, method);
        try {
            cimTest.collectAll(ctrlfile);
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }

        // Exit status is 0 on success, while an exception from collectAll or a failed connection
        // exits with 1.
        System.exit(0);
    } //main()

}
