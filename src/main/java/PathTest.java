/*
 * Command-line probe that connects to a CIM server and fetches one storage system instance,
 * printing a fixed list of its properties. main reads positional arguments, builds the tester and
 * runs only test2, exiting 0 on success or 1 on any exception. Each test must call connect()
 * first, which leaves an open client in m_cClient, and must close that client when done. The
 * constructor fills vsDeviceList, which sets which properties printObject prints and in what
 * order.
 */
import com.hp.storage.dc.WbemCollection;

import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;

public class PathTest {

	protected String  _sCtrlfile = null;
	protected WbemCollection _wc = null;
	
	protected CIMClient m_cClient = null;
	protected CIMNameSpace m_cNameSpace;
	protected String m_sNameSpace;
	protected boolean m_bSSL;
	private String m_user;
	private String m_pass;
	private String m_hostname;
	private String m_port;

	
	private Vector vpDevice = new Vector();
	private Vector voDevice = new Vector();
	
	private Vector vsDeviceList = new Vector();
	private Vector vsRegProfList = new Vector();
	
	private CIMObjectPath _pDevice = null;

	private int method = 1;
	
	String sProfile;
	
	int nNavigation = 0;
	String[][] aasAssoc = new String[10][10];
	String[][] aasRole = new String[10][10];
	String[][] aasObject = new String[10][10];
	Vector[][] aavsAttribs = new Vector[10][10];
	
	String[] asPrint = new String[10];
	int[] anAssoc = new int[10];
	int nPos = 0;
	int nAssociation = 0;
	String sRole = null;
	
	String sOut = null;

    private final static String[] asProfiles = {"Array", "Switch", "In Band Virtualization", "Storage Library", "FC HBA"};
	
	/**
	 * Stores the connection settings and loads seven property names into vsDeviceList in a fixed
	 * order, which becomes the print order in printObject; vsRegProfList gets a single name.
	 */
	public PathTest(String hst, String prt, String usr, String pas, String ns) {
		super();
		m_hostname = hst;
		m_port = prt;
		m_user = usr;
		m_pass = pas;
		m_sNameSpace = ns;
		vsDeviceList.add("Name");
		vsDeviceList.add("NameFormat");
		vsDeviceList.add("ElementName");
		vsDeviceList.add("Dedicated");
		vsDeviceList.add("OperationalStatus");
		vsDeviceList.add("Caption");
		vsDeviceList.add("Description");
		vsRegProfList.add("RegisteredName");
	}
	

	/**
	 * Parses a full path string that carries scheme, host, port, namespace, class and two keys,
	 * fetches that instance, prints the listed properties at indent 2, then closes the client.
	 */
	protected void test1() throws Exception {
		connect();
		System.out.println("Creating CIMObjectPath from toString()...");
		CIMObjectPath pArray = new CIMObjectPath("https://cimhost.example:5989/root/EVA:HPEVA_StorageSystem.Name=\"50001FE150014410\",CreationClassName=\"HPEVA_StorageSystem\"");
		System.out.println("  "+pArray.toString());
		CIMInstance oArray = m_cClient.getInstance(pArray,false,false,false,null);
		printObject(oArray,vsDeviceList,2);
		m_cClient.close();
	}
	

	/**
	 * Builds the same path from separate parts (namespace, class name and two keys) with no host
	 * part, then fetches and prints the instance as test1 does.
	 */
	protected void test2() throws Exception {
		connect();
		System.out.println("Creating CIMObjectPath from pieces (minus host)...");
		CIMObjectPath pArray = new CIMObjectPath();
		pArray.setNameSpace("root/EVA");
		pArray.setObjectName("HPEVA_StorageSystem");
		pArray.addKey("Name",new CIMValue("50001FE150014410"));
		pArray.addKey("CreationClassName",new CIMValue("HPEVA_StorageSystem"));
		System.out.println("  "+pArray.toString());
		CIMInstance oArray = m_cClient.getInstance(pArray,false,false,false,null);
		printObject(oArray,vsDeviceList,2);
		m_cClient.close();
	}
	

	/**
	 * Picks SSL from the port: only 5988 means plain http, and any other port starts with https.
	 * If that first attempt throws a CIMException, it retries once with the other setting. A
	 * second failure is printed and the tool exits with status 1.
	 */
	protected void connect() {
		if ( m_port.equals("5988") ) {
			m_bSSL = false;
		} else {
			m_bSSL = true;
		}
		
		// Try to Connect
		try {
			connect(m_sNameSpace,m_bSSL);
		}
		catch ( CIMException ce ) {
			m_bSSL = !m_bSSL;
			try {
				connect(m_sNameSpace,m_bSSL);
			}
			catch ( CIMException ce2 ) {
				System.out.println("EXCEPTION MAKING CONNECTION!!!!! ");
				ce2.printStackTrace();
				System.exit(1);
			}
		}
	}
	
	/**
	 * The URL is protocol, host and port only; the namespace is passed separately to CIMNameSpace.
	 */
	protected void connect(String sNameSpace, boolean bSSL) throws CIMException {

		String sProtocol = "http";
		if ( bSSL ) { sProtocol = "https"; }
		CIMNameSpace cNameSpace = new CIMNameSpace(
			sProtocol+"://"+m_hostname+":"+m_port,sNameSpace);
		
		try {
			System.out.println("Connect to "+m_hostname+" in namespace "+sNameSpace+" with SSL="+bSSL);
			// On the retry in connect(), the failed first attempt may already have stored a client
			// here, so the old one is closed before it is replaced.
			if ( m_cClient != null ) { m_cClient.close(); }
			m_cClient = new CIMClient(cNameSpace, m_user, m_pass, 2);
			m_cClient.setTimeout(WbemToolUtil.getCimClientTimeout());
			
			// The enumeration makes a real request, so a wrong protocol or bad credentials show up
			// here as a CIMException rather than on the first test call.
			m_cClient.enumerateInstanceNames(
				new CIMObjectPath("CIM_ComputerSystem"));
			// Assume success.
		}
		catch (  CIMException ce ) {
			// Logs and rethrows so that connect() can flip the SSL setting and try again.
			System.out.println("Exception connecting: ID="+ce.getID()+"; Msg="+ce.getMessage());
			throw ce;
		}
	}
	
	
	/**
	 * Builds an indent of nIndent spaces, so nIndent 2 prints "  --name--". An empty vsField
	 * prints every property the instance has. Otherwise it prints the named properties in list
	 * order, and a name the instance lacks prints as "<not present>".
	 */
	protected void printObject(CIMInstance o, Vector vsField, int nIndent) {
		String sIndent = "";
		for ( int i=0; i<nIndent; i++ ) {
			sIndent += " ";
		}
		System.out.println(sIndent+"--"+o.getName()+"--");
		CIMProperty prop=null;
		int n = vsField.size();
		if ( n == 0 ) {
			Vector vProps = o.getProperties();
			for ( int i=0; i<vProps.size() ; i++ ) {
				prop = (CIMProperty)vProps.elementAt(i);
				printProperty(prop,sIndent,"?");
			}
		} else {
			for ( int i=0; i<n; i++ ) {
				prop = o.getProperty((String)vsField.get(i));
				printProperty(prop,sIndent,(String)vsField.get(i));
			}
		}
	}
	
	/**
	 * Covers three cases: a null property prints the requested name with "<not present>", a
	 * property with no value prints "<no value>", and otherwise the value is printed with its
	 * numeric CIM type code in parentheses.
	 */
	protected void printProperty(CIMProperty prop, String sIndent, String sPropName) {
		if ( prop == null ) {
			System.out.println(sIndent+sPropName+"=<not present>");
		} else {
			CIMValue value = prop.getValue();
			if ( value == null ) {
				System.out.println(sIndent+prop.getName()+"=<no value>");
			} else {
				System.out.println(sIndent+prop.getName()+"=" +
					value.toString()+
					"("+value.getType().getType()+")");
			}	
		}
	
	
	}
	
	
	/**
	 * Splits a millisecond span into minutes, seconds and milliseconds, leaving out zero minutes
	 * or seconds. For example, 125432 ms gives 2 minutes, 5432 % 60000 / 1000 = 5 seconds and 432
	 * ms, so it returns "2 minutes,  5 seconds,  432 ms".
	 */
	private String getElapsedTime(long lStart, long lEnd) {
		long lTotalTime = lEnd - lStart;
		int iMinutes = (int)(lTotalTime/60000);
		int iSeconds = (int)((lTotalTime%60000)/1000);
		int iMilliSeconds = (int)(lTotalTime%1000);
		
		String sElapsedTime = "";
		if ( iMinutes==1 ) {
			sElapsedTime += iMinutes + " minute,  ";
		} else if ( iMinutes> 1 ) {
			sElapsedTime += iMinutes + " minutes,  ";
		}
		if ( iSeconds == 1 ) {
			sElapsedTime += iSeconds + " second,  ";
		} else if ( iSeconds > 1 ) {
			sElapsedTime += iSeconds + " seconds,  ";
		}
		sElapsedTime += iMilliSeconds + " ms";
		
		return sElapsedTime;
	}
	
	/**
	 * Returns the trimmed string value, or a marker word: MISSING when the property is absent,
	 * UNKNOWN when it has no value, and BADTYPE when its type is not STRING. Each of the first two
	 * cases is also logged.
	 */
	private String getStringProperty(CIMInstance inst, String prop) {
	        CIMProperty	instProp = inst.getProperty(prop);	
		if ( instProp == null ) {
			System.out.println("** Missing property for String " + prop);
			return "MISSING";
		}

		CIMValue instVal = instProp.getValue();
		if ( instVal == null ) {
			System.out.println("** Missing value for String " + prop);
				return "UNKNOWN";
		}
			
		if ( instVal.getType().getType() == CIMDataType.STRING ) {
			return ((String)instVal.getValue()).trim();
		}

		return "BADTYPE";
	}


	public static void displaySyntax() {
		System.out.println("Usage: Pathtest <host> [<port> [<namespace> [<user> <passwd>]]]");
		System.out.println("       Defaults: ...     5989 root administrator administrator");
	}
	
	/**
	 * With no arguments it prints usage and exits with -1. Each extra argument replaces a default
	 * in the fixed order host, port, namespace, user, password, so a user can only be given after
	 * a namespace.
	 */
	public static void main(String[] args) {
		String host = "cimhost.example";
		String port="5989";
		String namespace="root";
		String user="administrator";
		String password = "administrator";

		if ( args.length < 1 ) {
			displaySyntax();
			System.exit(-1);
		}
		
		if ( args.length > 0 ) {
			host = args[0];
		}		
		if ( args.length > 1 ) {
			port = args[1];
		}
		if ( args.length > 2 ) {
			namespace = args[2];
		}
		if ( args.length > 3 ) {
			user = args[3];
		}
		if ( args.length > 4 ) {
			password = args[4];
		}
		
		PathTest cimTest = new PathTest(host,port,user,password,namespace);

		try {
				cimTest.test2();	
		} catch (Exception e) { e.printStackTrace(); System.exit(1); }
		System.exit(0);
	}
}
