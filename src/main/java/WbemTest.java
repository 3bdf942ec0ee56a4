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

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;

/**
 * Command-line harness that connects to one CIMOM, finds every CIM_System conforming to the
 * profiles named in a control file, and runs a data collection against each one with a
 * TestConsumer.
 */
public class WbemTest {

  private static final String TOOL    = "WbemTest";
  private static final String VERSION = "01.01.01";
  protected String                _sCtrlfile      = null;
  protected WbemCollection        _wc             = null;
  protected WbemConsumer          _wco            = null;
  protected CIMClient             _cClient        = null;
  protected CIMNameSpace          _cNameSpace;
  protected String                _sNameSpace;
  protected boolean               _bSSL;
  protected boolean               _bTryBothProtocols;
  protected String                _wbemToolsPropertiesFile = "WbemTools.properties";
  protected String                _user;
  protected String                _pass;
  protected String                _hostname;
  protected String                _port;
  /**
   * Parallel lists filled together in findDevices, so index i in _vpDevice and _voDevice refers to
   * the same device.
   */
  protected java.util.Vector _vpDevice   = new java.util.Vector();
  protected java.util.Vector _voDevice   = new java.util.Vector();
  protected java.util.Vector _vsDeviceList  = new java.util.Vector();;
  protected java.util.Vector _vsRegProfList = new java.util.Vector();;
  protected int                   _method; 
  protected WbemTrace             _trace          = null;
                       
  /**
   * Prints the connection settings except the password, and creates the consumer and trace shared
   * by every device collected in this run.
   */
  public WbemTest(String hst, String prt, String usr, String pas, String ns, int nMethod) {
    _hostname  = hst;
    _port      = prt;
    _user      = usr;
    _pass      = pas;
    _sNameSpace= ns;
    _method    = nMethod;

    //
    // Current list of properties for Device
    //
    _vsDeviceList.add("Name");
    _vsDeviceList.add("NameFormat");
    _vsDeviceList.add("ElementName");
    _vsDeviceList.add("Dedicated");
    _vsDeviceList.add("OperationalStatus");
    _vsDeviceList.add("Caption");
    _vsDeviceList.add("Description");
    _vsRegProfList.add("RegisteredName");

    
    System.out.println("HOST   = "+_hostname);
    System.out.println("PORT   = "+_port);
    System.out.println("USER   = "+_user);
    System.out.println("PASSWD = *****");
    System.out.println("NAMESP = "+_sNameSpace);        
    System.out.println("METHOD = "+_method);  
    
    _wco = new TestConsumer();
    _trace = new WbemTrace();
  }


  /**
   * Order matters: connect must set _cClient before findDevices and processDevice use it, and the
   * control file must be parsed before findDevices reads its profile list. The file name is
   * resolved under ./config/datacol/.
   */
  protected void collectAll(String sCtrlfile) {
  
    // A name such as "smisu" becomes "./config/datacol/smisu".
    _sCtrlfile = "./config/datacol/" + sCtrlfile;
    connect();
    
    WbemParser wp = new WbemParser();    
    _wc = wp.parse(_sCtrlfile);
    
    findDevices();
    
    int n = getDeviceCount();
    System.out.println("Device count = "+n);
    
    for (int i=0; i<n; i++) {
      CIMObjectPath pDevice = (CIMObjectPath) _vpDevice.elementAt(i);
      System.out.println("\nDevice["+i+"]");
      processDevice(pDevice);
    }
    
    try {
      _cClient.close();
    } catch (CIMException ce) {
      System.out.println("CIMException on _cClient.close()");
      ce.printStackTrace();
    }
  }


  /**
   * Determine if we should use SSL based upon the the "protocol" property value. 
   * Valid values are "SSL", "nonSSL" and "both" (case does not matter). If an invalid
   * value is found here, connection attempt would use SSL and warning message would
   * be printed. If both is specified, then connection would be attempted using SSL and 
   * then again without SSL if needed. 
   */
  protected void readProtocolProperty() {
    //
    // Read protocol property from WbemTools.properties file
    //
    Properties propsWbemTools = null;
    // These defaults also hold when the file cannot be read, because the load error is only
    // printed and the lookup below then falls back to "ssl".
    _bSSL = true;              //Default to SSL if parameter values are unknown or invalid 
    _bTryBothProtocols = false;//Default to no
    propsWbemTools = new Properties();
    
    try (FileInputStream fis = new FileInputStream(_wbemToolsPropertiesFile)) {
      propsWbemTools.load(fis);
    } catch (IOException e) {
      System.out.println("IOException when reading WbemTools.properties file.");
      e.printStackTrace();
    }
    // The comparison is case-insensitive, so "SSL", "Ssl" and "ssl" are all treated alike.
    String sProtocolProperty = propsWbemTools.getProperty("protocol","ssl").toLowerCase();
    if (sProtocolProperty.equals("nonssl")) {
      _bSSL = false;
    } else if (sProtocolProperty.equals("ssl")) {
      _bSSL = true;
    } else if (sProtocolProperty.equals("both")) {
      _bSSL = true;
      _bTryBothProtocols = true;
    } else {
      _bSSL = true;
      System.out.println("WARNING - Invalid protocol property value '" +sProtocolProperty+ "' in WbemTools.properties file.");
      System.out.println("Valid protocol options are: SSL, nonSSL, both.");
    }
  }
  

  /**
   * Connect to CIMOM of the device. Based upon the port, determine if we
   * should use SSL. Ports 5988 and 5989 determine the protocol directly;
   * for any other port the protocol property is read. 
   */
  protected void connect() {

    // Reset first so that only the "both" property value can enable the retry below. The standard
    // ports 5988 and 5989 never retry.
    _bTryBothProtocols = false;
    
    //
    // Determine if we should use SSL or not, and which protocol(s) to attempt
    //
    if (_port.equals("5988")) {
      _bSSL = false;
      
    } else if (_port.equals("5989")) {
      _bSSL = true;

    } else {
      // For other port numbers, read protocol from WbemTools.properties file
      readProtocolProperty();    
    }
    
    try {
      connect(_sNameSpace, _bSSL);
    } catch (CIMException ce) {
      // Without "both", a failed first attempt ends the tool with status 1.
      if (_bTryBothProtocols) {
        //
        // Try switching between SSL and nonSSL
        //
        _bSSL = !_bSSL;
        try {
          connect(_sNameSpace, _bSSL);
        } catch (CIMException ce2) {
          System.out.println("EXCEPTION MAKING CONNECTION!!!!! ");
          ce2.printStackTrace();
          System.exit(1);
        }
      } else {
        System.exit(1);
      }
    }
  }
      
        
  /**
   * Try to create a CIMClient object by attempting a connection to the CIMOM
   * for the specified namespace and protocol. 
   * @param sNameSpace - CIM Namespace value
   * @param bSSL       - If true, use SSL, if false, do not use SSL
   * @throws CIMException
   */
  protected void connect(String sNameSpace, boolean bSSL) throws CIMException {
  
    String sProtocol = "http";
    if (bSSL) {
      sProtocol = "https";
    }
    CIMNameSpace cNameSpace = new CIMNameSpace(sProtocol+"://" + _hostname + ":" + _port, sNameSpace);

    try {
      System.out.println("Connect to "+_hostname+" in namespace "+sNameSpace+" with SSL="+bSSL);
      // The client object alone does not prove the server is reachable. The enumerateClassNames
      // call forces a round trip, so a bad host, protocol or credential surfaces here as a
      // CIMException the caller can retry on.
      if (_cClient != null) {
        _cClient.close();
      }
      _cClient = new CIMClient(cNameSpace, _user, _pass, 2);
      _cClient.setTimeout(WbemToolUtil.getCimClientTimeout());
      _cClient.enumerateClassNames(new CIMObjectPath("CIM_RegisteredProfile"), false);
    
    } catch (CIMException ce) {
      System.out.println("Exception connecting: ID="+ce.getID()+"; Msg="+ce.getMessage());
      throw ce;
    }
  }


  
  /**
   * Find The System's of the desired Profile(s)
   */
  protected void findDevices() {

    // Every profile name is printed before the enumeration. A device that conforms to several
    // listed profiles, or that is reached through several registered profiles, is added once for
    // each match.
    String []  asProfiles = _wc.getProfileList();
    System.out.print("Finding devices of profile: ");
    for (int i=0; i<asProfiles.length; i++) {
      System.out.print(asProfiles[i]+" ");
    }
    try {
      //Enumerate instances of CIM_RegisteredProfile to obtain the RegisteredName
      System.out.println("\n  Enumerating instances of CIM_RegisteredProfile...");
      Enumeration eRegisteredProfile = _cClient.enumerateInstanceNames(new CIMObjectPath("CIM_RegisteredProfile"));
      while (eRegisteredProfile.hasMoreElements()) {
        CIMObjectPath pRegisteredProfile = (CIMObjectPath)eRegisteredProfile.nextElement();
        CIMInstance oRegisteredProfile = _cClient.getInstance(pRegisteredProfile, false, false, false, null);

        // If the property is missing or is not a string, a marker such as "MISSING" comes back and
        // the profile simply fails to match.
        String sRegisteredName = getStringProperty(oRegisteredProfile, "RegisteredName");
        System.out.println("  RegisteredName="+sRegisteredName);

        for (int i=0; i<asProfiles.length; i++) {
          // A match at either end accepts both a bare profile name and a registered name that
          // carries a prefix or a suffix.
          if ((sRegisteredName.startsWith(asProfiles[i]))||(sRegisteredName.endsWith(asProfiles[i]))) {

            //Individual profile found.
            //Enumerate instances of CIM_System with association CIM_ElementConformsToProfile
            Enumeration eDevice = CIMUtil.associatorNames(_cClient, pRegisteredProfile, "CIM_ElementConformsToProfile", "CIM_System", null, null);
            while (eDevice.hasMoreElements()) {
              CIMObjectPath pDevice = (CIMObjectPath)eDevice.nextElement();
              System.out.println("    "+pDevice.toString());
              CIMInstance oDevice = _cClient.getInstance(pDevice, false, false, false, null);
              _vpDevice.add(pDevice);
              _voDevice.add(oDevice);
            }
          }
        }
      }

    } catch (CIMException ce) {
      // One failure stops the whole enumeration, but devices already added are kept and still
      // processed.
      System.out.println("EXCEPTION ENUMERATING RegisteredProfile!!!!! ");
      ce.printStackTrace();
    }
    
  }


  /**
   * Get The number of devices found.
   * @return number of devices found
   */
  protected int getDeviceCount() {
    return _voDevice.size();
  }
  
  
  
  /**
   *  Begin all data collection
   */
  protected void  processDevice(CIMObjectPath pDevice) {

    long lInfStartMillis = new Date().getTime();

    WbemHarvester wt = new WbemHarvester(_wc, _wco);

    String sDevName = "dummy";
    // Use the default data collection controller
    DcController dcCtlr = DcController.getDefaultController();

    
    try {
      // The -1 arguments and the "dummy" device name are passed through unchanged. A DCException
      // is reported and the timing is still printed.
      wt.collectFromDevice(_cClient, pDevice, -1, -1, _trace, sDevName, dcCtlr,_method);
    } catch (DCException dce) {
      System.out.println("DCException from collectFromDevice(): "+ dce.getText());
      dce.printStackTrace();
    }

    long      lInfEndMillis = new Date().getTime();
    System.out.println("");
    System.out.println("Execution Time:  " + getElapsedTime(lInfStartMillis, lInfEndMillis));
    System.out.println("");
  }
  

  /**
   * Splits a millisecond span. For example, 125500 ms gives "2 minutes,  5 seconds,  500 ms". A
   * zero minutes or seconds part is left out, but the ms part always appears.
   */
  private String getElapsedTime(long lStart, long lEnd) {
    long      lTotalTime = lEnd - lStart;

    int       iMinutes = (int) (lTotalTime / 60000);
    int       iSeconds = (int) (lTotalTime % 60000) / 1000;
    int iMilliSeconds = (int) (lTotalTime % 1000);
    
    String    sElapsedTime = "";
      if (iMinutes == 1) {
        sElapsedTime = sElapsedTime + iMinutes + " minute,  ";
      } else if (iMinutes > 1) {
        sElapsedTime = sElapsedTime + iMinutes + " minutes,  ";
      }
    
      if (iSeconds == 1) {
        sElapsedTime = sElapsedTime + iSeconds + " second,  ";
      } else if (iSeconds > 1) {
        sElapsedTime = sElapsedTime + iSeconds + " seconds,  ";
      }
    
    sElapsedTime = sElapsedTime + iMilliSeconds + " ms";
    
    return sElapsedTime;
  }

  

  private String getStringProperty(CIMInstance inst, String prop) {
    CIMProperty instProp = inst.getProperty(prop);
    if (instProp == null) {
      System.out.println("** Missing property for String "+prop);
      // The three marker strings keep callers free of null checks and let them tell a missing
      // property, a null value and a non-string type apart.
      return "MISSING";
    } else {
      CIMValue instVal = instProp.getValue();
      if (instVal == null) {
        System.out.println("** Missing value for String "+prop);
        return "UNKNOWN";
      }
      if (instVal.getType().getType() == CIMDataType.STRING) {
        return ((String)instVal.getValue()).trim();
      } else {
        return "BADTYPE";
      }
    }
  }
  
  
  public static void displaySyntax() {
    System.out.println("Usage: WbemTest <ctrlfile> <host> [<port> [<namespace> [<user> <passwd>][<method>]]]");
    System.out.println("       Defaults:   ...     ...     5989 root administrator administrator 1");
  }
   
  
  /**
   * args[]:  ctrlfile, host, port, namespace, user, passwd, method
   */
  public static void main(String args[]) {
    String ctrlfile = "smisu";
    String host    = "cimhost.example";
    String port    = "5989";
    String namespace  = "root";
    String user    = "administrator";
    String password  = "administrator";
    int method = 1;
    
    System.out.println(TOOL+" "+VERSION);
    System.out.println("------------------");
    
    if (args.length < 1) {
      displaySyntax();
      System.exit(-1);
    }
    
    // Only ctrlfile and host are required. With at most two arguments a GUI prompt supplies the
    // rest, and the host, if given, is passed to it.
    ctrlfile = args[0];

    if (args.length <= 2) {
      Gui g = new Gui();
      Properties p = null;
      if (args.length == 2)
        p = g.getUserInput(args[1]);
      else 
        p = g.getUserInput();

      // If the dialog returns nothing, args is left unchanged, so the defaults above apply for the
      // missing fields.
      if ((p == null) || (p.size() == 0)) {
        // block - do nothing
      } else {
        // Replacing args with six entries means method keeps its default of 1. A property missing
        // from the dialog becomes a null field here.
        args = new String[6];
        args[0] = ctrlfile;
        args[1] = p.getProperty("ip");
        args[2] = p.getProperty("port");
        args[3] = p.getProperty("namespace");
        args[4] = p.getProperty("user");
        args[5] = p.getProperty("pass");
      }
    }

    if (args.length > 1)
      host = args[1];

    if (args.length > 2)
      port = args[2];

    if (args.length > 3)
      namespace = args[3];

    if (args.length > 4)
      user = args[4];

    if (args.length > 5)
      password = args[5];
     
    if (args.length > 6) 
      method = Integer.parseInt(args[6]);
    
    WbemTest cimTest = new WbemTest(host, port, user, password, namespace, method);
    
    try {
      cimTest.collectAll(ctrlfile);
    } catch(Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
    System.exit(0);
  }
}
