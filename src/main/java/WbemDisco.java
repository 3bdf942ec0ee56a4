/*
 * Connects to a WBEM (CIM) server and prints a discovery report: the object manager's identity,
 * then each top-level registered profile with its subprofiles, and for device-type profiles the
 * vendor, name and identifying number of the product behind each conforming system. main builds
 * one instance from the command line or from a Gui prompt. It then calls connect, doCIMOM,
 * findDevices and close in that order. Every query method uses the shared _cClient, so connect
 * must succeed before any of them runs. Each CIMException is caught where it happens and printed,
 * so the run carries on past the failing step.
 */
import com.hp.storage.util.Gui;
import com.hp.wbemutil.CIMUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;

public class WbemDisco
 {
  /**
   * TOOL and VERSION are not read by the code shown; main prints its own literal banner.
   */
  private static final String TOOL = "WbemDisco";
  private static final String VERSION = "01.00.01";
  /**
   * Replaced by each connect(String,boolean) attempt and used by every query; it stays null until
   * the first attempt.
   */
  protected CIMClient _cClient = null;
  /**
   * Always built with "http" here; connect(String,boolean) builds its own namespace object with
   * the protocol it is trying.
   */
  protected CIMNameSpace _cNameSpace;
  protected String _sNameSpace;
  private String _user;
  private String _pass;
  private String _hostname;
  private String _port;
  /**
   * Holds the protocol of the last connection attempt; connect() flips it when it retries.
   */
  private boolean _bSSL;
  private boolean _bConnected = false;

  /**
   * RegisteredName suffixes or prefixes that findDevices treats as device profiles worth following
   * to a product; "FC HBA" also selects the port-controller path.
   */
  private static final String[]asProfiles = {
    "Array",
    "Switch",
    "In Band Virtualization",
    "Storage Library",
    "FC HBA"
   };

  /**
   * Only stores the connection settings and echoes them; no network traffic happens until connect
   * is called. The password is masked in the echo.
   */
  public WbemDisco(String hst, String prt, String usr, String pas, String ns)
   {
    _hostname = hst;
    _port = prt;
    _sNameSpace = ns;
    _user = usr;
    _pass = pas;
    _cNameSpace = new CIMNameSpace("http://" + _hostname + ":" + prt,ns);

    System.out.println("HOST   = " + _hostname);
    System.out.println("PORT   = " + _port);
    System.out.println("NAMESP = " + _sNameSpace);
    System.out.println("USER   = " + _user);
    System.out.println("PASSWD = *****");

   }

  /**
   * Picks the first protocol from the port: 5988 means plain HTTP and any other value means SSL.
   * If that attempt fails on a standard port (5988 or 5989), no retry is made. Otherwise it tries
   * once more with the other protocol. For example, port 8080 tries https and then http, and
   * throws a plain Exception if both fail. Failures are printed without a stack trace because they
   * are expected while probing.
   */
  protected void connect() throws Exception
   {
    // try to determine protocol
    if (_port.equals("5988")) _bSSL=false;
    else _bSSL=true;

    try
     {
      connect(_sNameSpace,_bSSL);
      return;
     }
    catch (CIMException ce)
     {
      printError("connecting with SSL="+_bSSL,ce);
     }

    // if we failed to connect and port number is standard, there's no point trying again
    if (_port.equals("5988") || _port.equals("5989"))
     {
      throw new Exception("connect failed");
     }

    // try with the other protocol
    _bSSL = !_bSSL;
    try
     {
      connect(_sNameSpace,_bSSL);
      return;
     }
    catch (CIMException ce2)
     {
      printError("connecting with SSL="+_bSSL,ce2);
      throw new Exception("connect failed");
     }
   } // end: connect()

  protected void connect(String sNameSpace, boolean bSSL) throws CIMException
   {
    String sProtocol = "http";
    if (bSSL) sProtocol="https";
    CIMNameSpace cNameSpace = new CIMNameSpace(sProtocol + "://" + _hostname + ":" + _port,sNameSpace);
    try
     {
      // attempt to connect
      System.out.println("Connect to " + _hostname + " in namespace " + sNameSpace + " with SSL=" + bSSL);
      if (_cClient != null) _cClient.close();
      _cClient = new CIMClient(cNameSpace, _user, _pass,2);
      _cClient.setTimeout(WbemToolUtil.getCimClientTimeout());

      // test the connection by enumerating class names
      _cClient.enumerateClassNames(new CIMObjectPath("CIM_RegisteredProfile"),false);
     }
    catch (CIMException ce)
     {
      throw ce;
     }
   }

  /**
   * "brute force" discovery of devices
   */
  protected void findDevices()
   {
    System.out.println("\nEnumerating instances of CIM_RegisteredProfile...\n");
    // get all instances of CIM_RegisteredProfile
    List lProfiles = getRegisteredProfiles(_cClient);
    for (int j=0; j<lProfiles.size(); j++)
     {
      CIMObjectPath pRegisteredProfile = (CIMObjectPath)lProfiles.get(j);
      // process the profile, get the registeredname
      String sRegisteredName = processProfile(_cClient,pRegisteredProfile);

      // if the registeredname could be read
      if (sRegisteredName != null)
       {
        boolean bInteresting = false;
        for (int i=0; i<asProfiles.length; i++)
         {
          // A match on either end is enough, so both "FC HBA" and a name that begins with "Array"
          // count as interesting.
          if (sRegisteredName.endsWith(asProfiles[i]) || sRegisteredName.startsWith(asProfiles[i])) bInteresting = true;
         }

        // if this is an interesting profile
        if (bInteresting)
         {
          Enumeration eSystem = null;
          // follow [RegisteredProfile] > ElementConformsToProfile > [ComputerSystem]
          try
           {
            eSystem = CIMUtil.associatorNames(_cClient,pRegisteredProfile,"CIM_ElementConformsToProfile","CIM_ComputerSystem",null,null);
           }
          catch (CIMException ce)
           {
            printException("following [RegisteredProfile] --ElementConformsToProfile-> [ComputerSystem]",ce);
            // A failed association only skips this profile; the outer loop goes on to the next
            // one.
            continue;
           }

          // find product(s) implementing system
          while (eSystem.hasMoreElements())
           {
            CIMObjectPath pSystem = (CIMObjectPath)eSystem.nextElement();
            System.out.println("  " + pSystem.toString());
            String sNameSpace = pSystem.getNameSpace();
            System.out.println("    NameSpace = " + sNameSpace);

            // HBA profiles describe adapters rather than whole systems, so the product is reached
            // through each PortController with CIM_Realizes at indent 3. Every other profile goes
            // from the system through CIM_ComputerSystemPackage at indent 2.
            if (sRegisteredName.startsWith("FC HBA") || sRegisteredName.endsWith("FC HBA"))
             {
              Enumeration ePortController = null;
              try
               {
                // ComputerSystem --SystemDevice-> PortController
                ePortController = CIMUtil.associatorNames(_cClient,pSystem,"CIM_SystemDevice","CIM_PortController",null,null);
               }
              catch (CIMException ce)
               {
                printException("following [ComputerSystem] --SystemDevice-> [PortController]",ce);
                // This continue leaves only the current system, since it sits inside the while
                // over eSystem.
                continue;
               }
              if (!ePortController.hasMoreElements())
               {
                System.out.println("**  No PortController found for HBA provider");
               }
              while (ePortController.hasMoreElements())
               {
                CIMObjectPath pPortController = (CIMObjectPath)ePortController.nextElement();
                System.out.println("    HBA:" + pPortController.toString());
                // PortController --Realizes-> PhysicalPackage --ProductPhysicalComponent-> Product
                findProduct(_cClient,pPortController,3,"CIM_Realizes");
               }
             }
            else
             {
              // Follow [ComputerSystem] --ComputerSystemPackage-> [PhysicalPackage] --ProductPhysicalComponents-> [Product]
              findProduct(_cClient,pSystem,2,"CIM_ComputerSystemPackage");
             }
           } // end: while (eSystem.hasMoreElements())
         } // end: if (bInteresting)
       } // end: if (sRegisteredName != null)
     } // end: for .. .size()
   } // end: findDevices

  /**
   * Gets the set of top level profiles: all registered profiles minus the registered subprofiles.
   */
  protected List getRegisteredProfiles(CIMClient cc)
   {
    ArrayList alRegisteredProfile = new ArrayList();

    Enumeration eAllRegisteredProfiles = null;
    Enumeration eRegisteredSubProfiles = null;
    try
     {
      eAllRegisteredProfiles = cc.enumerateInstanceNames(new CIMObjectPath("CIM_RegisteredProfile"));
     }
    catch (CIMException ce)
     {
      printException("enumerating RegisteredProfile",ce);
      return alRegisteredProfile;
     }

    // get the subprofiles
    try
     {
      eRegisteredSubProfiles = cc.enumerateInstanceNames(new CIMObjectPath("CIM_RegisteredSubprofile"));
     }
    catch (CIMException ce1)
     {
      // no subprofiles, just use all profiles
     }

    // put all the profiles in the list
    if (eAllRegisteredProfiles != null)
     {
      while (eAllRegisteredProfiles.hasMoreElements())
       {
        CIMObjectPath pRegisteredProfile = (CIMObjectPath)eAllRegisteredProfiles.nextElement();
        alRegisteredProfile.add(pRegisteredProfile);
       }
     }
    // remove all the subprofiles
    if (eRegisteredSubProfiles != null)
     {
      while (eRegisteredSubProfiles.hasMoreElements())
       {
        CIMObjectPath pRegisteredSubProfile = (CIMObjectPath)eRegisteredSubProfiles.nextElement();
        // this will properly eliminate the subprofile, assuming the objectpath hash and equals are correct
        if (alRegisteredProfile.contains(pRegisteredSubProfile))
         {
          alRegisteredProfile.remove(pRegisteredSubProfile);
         }
       }
     }

    return alRegisteredProfile;
   }

  /**
   * Another way to find top-level profiles: it keeps a profile only when SubProfileRequiresProfile
   * links it to no RegisteredProfile in the Antecedent role. This costs one association query per
   * profile. A profile whose query fails is left out rather than kept.
   */
  protected List getRegisteredProfiles2(CIMClient cc)
   {
    ArrayList alRegisteredProfile = new ArrayList();

    Enumeration eRegisteredProfile = null;
    try
     {
      eRegisteredProfile = cc.enumerateInstanceNames(new CIMObjectPath("CIM_RegisteredProfile"));
     }
    catch (CIMException ce)
     {
      printException("enumerating RegisteredProfile",ce);
      return alRegisteredProfile;
     }
    while (eRegisteredProfile.hasMoreElements())
     {
      CIMObjectPath pRegisteredProfile = (CIMObjectPath)eRegisteredProfile.nextElement();
      // ensure it's top level
      Enumeration eSuperProfile = null;
      try
       {
        // RegisteredProfile --SubProfileRequiresProfile-> [(as role Antecedent) RegisteredProfile]
        eSuperProfile = CIMUtil.associatorNames(cc,pRegisteredProfile,"CIM_SubProfileRequiresProfile","CIM_RegisteredProfile",null,"Antecedent");
       }
      catch (CIMException ce)
       {
        printException("following [RegisteredProfile] --SubProfileRequiresProfile-> [RegisteredProfile]",ce);
        continue;
       }
      // skip it over anything other than a top level profile
      if (eSuperProfile.hasMoreElements()) continue;

      alRegisteredProfile.add(pRegisteredProfile);
     }
    return alRegisteredProfile;
   }

  /**
   * Prints the profile and the RegisteredNames of its direct subprofiles (not recursive) and returns the profile's RegisteredName.
   */
  protected String processProfile(CIMClient cc, CIMObjectPath pProfile)
   {
    // get the RegisteredProfile instance of the object path
    CIMInstance oRegisteredProfile = null;
    // All four boolean-style arguments are false and the property list is null, so the full
    // instance is requested without qualifiers or class origin.
    try
     {
      oRegisteredProfile = cc.getInstance(pProfile,false,false,false,null);
     }
    catch (CIMException ce)
     {
      printException("on getInstance( RegisteredProfile )",ce);
      return null;
     }

    String sProviderVersion = getStringProperty(oRegisteredProfile,"ProviderVersion");
    String sHPVersion = getStringProperty(oRegisteredProfile,"HPVersion");
    String sRegisteredVersion = getStringProperty(oRegisteredProfile,"RegisteredVersion");
    String sRegisteredName = getStringProperty(oRegisteredProfile,"RegisteredName");

    System.out.println("Profile.RegisteredName="+sRegisteredName);
    System.out.println("  RegisteredVersion="+sRegisteredVersion);
    System.out.println("  ProviderVersion="+sProviderVersion);
    // "<missing>" is the marker getStringProperty returns for an absent property, so HPVersion is
    // printed only when the instance has it. Changing that marker would break this check.
    if (!sHPVersion.equals("<missing>")) System.out.println("  HPVersion="+sHPVersion);

    Enumeration eSubProfile = null;
    // Subprofiles are reached in the Dependent role. The RegisteredName is returned even when this
    // lookup fails, so the caller's filtering still works.
    try
     {
      // RegisteredProfile --SubProfileRequiresProfile-> [RegisteredSubProfile]
      eSubProfile = CIMUtil.associatorNames(_cClient,pProfile,"CIM_SubProfileRequiresProfile","CIM_RegisteredSubProfile",null,"Dependent");
     }
    catch (CIMException ce)
     {
      // it's not err'r to have no subprofile
      return sRegisteredName;
     }
    // display info for all subprofiles
    while (eSubProfile.hasMoreElements())
     {
      CIMObjectPath pSubProfile = (CIMObjectPath)eSubProfile.nextElement();
      CIMInstance oSubProfile = null;
      try
       {
        oSubProfile = _cClient.getInstance(pSubProfile,false,false,false,null);
       }
      catch (CIMException ce)
       {
        printException("on getInstance( RegisteredSubProfile )",ce);
        // A subprofile that can't be read is reported and skipped; the rest are still listed.
        continue;
       }
      String sRegisteredName2 = getStringProperty(oSubProfile,"RegisteredName");
      System.out.println("    SubProfile.RegisteredName="+sRegisteredName2);
     }
    return sRegisteredName;
   }

  /**
   * Follow [ComputerSystem] --Realizes|ComputerSystemPackage-> [PhysicalPackage] --ProductPhysicalComponents-> [Product]
   */
  protected void findProduct(CIMClient cc, CIMObjectPath pDevice, int nIndent, String sAssociation)
   {
    CIMObjectPath pProduct = null;
    Enumeration ePhysicalPackage = null;
    try
     {
      ePhysicalPackage = CIMUtil.associatorNames(cc,pDevice,sAssociation,"CIM_PhysicalPackage",null,null);
     }
    catch (CIMException ce)
     {
      printException("following .. --" + sAssociation + "-> [PhysicalPackage]",ce);
      return;
     }
    if (!ePhysicalPackage.hasMoreElements())
     {
      System.out.println("** CAN'T FIND PhysicalPackage");
     }
    if (ePhysicalPackage.hasMoreElements())
     {
      CIMObjectPath pPhysicalPackage = (CIMObjectPath)ePhysicalPackage.nextElement();
      Enumeration eProduct = null;
      try
       {
        // PhysicalPackage --ProductPhysicalComponent->[(as role GroupComponent) Product]
        eProduct = CIMUtil.associatorNames(cc,pPhysicalPackage,"CIM_ProductPhysicalComponent","CIM_Product",null,"GroupComponent");
       }
      catch (CIMException ce)
       {
        printException("following [PhysicalPackage] --ProductPhysicalComponent-> [Product]",ce);
        return;
       }
      if (!eProduct.hasMoreElements())
       {
        System.out.println("!!!CAN'T FIND Product");
       }
      if (eProduct.hasMoreElements())
       {
        pProduct = (CIMObjectPath)eProduct.nextElement();
       }
     }
    if (pProduct == null)
     {
      System.out.println("**  No product information found.");
      return;
     }
    String sIndent = "";
    for (int i=0; i<nIndent; i++) sIndent+="  ";

    // now get the product instance and list it's properties
    CIMInstance oProduct = null;
    try
     {
      // Reads through _cClient, not the cc parameter; findDevices passes _cClient, so both refer
      // to the same connection.
      oProduct = _cClient.getInstance(pProduct,false,false,false,null);
     }
    catch (CIMException ce)
     {
      printException("on getInstance( Product )",ce);
      return;
     }
    String sVendor = getStringProperty(oProduct,"Vendor");
    String sName = getStringProperty(oProduct,"Name");
    String sIdentifyingNumber = getStringProperty(oProduct,"IdentifyingNumber");

    System.out.println(sIndent+"Vendor="+sVendor);
    System.out.println(sIndent+"Name="+sName);
    System.out.println(sIndent+"IdentifyingNumber="+sIdentifyingNumber);
   }

  /**
   * Prints the name, element name, version and description of the first CIM_ObjectManager
   * instance. If enumeration fails, eCIMOM stays null and nothing is printed.
   */
  protected void doCIMOM()
   {
    Enumeration eCIMOM = null;
    try
     {
      // get CIMOM name, cimom version
      eCIMOM = _cClient.enumerateInstanceNames(new CIMObjectPath("CIM_ObjectManager"));
     }
    catch (CIMException ce)
     {
      printException("enumerating ObjectManager",ce);
     }

    CIMInstance oCIMOM = null;
    if (eCIMOM!=null && eCIMOM.hasMoreElements())
     {
      CIMObjectPath pCIMOM = (CIMObjectPath)eCIMOM.nextElement();
      try
       {
        oCIMOM = _cClient.getInstance(pCIMOM,false,false,false,null);
       }
      catch (CIMException ce)
       {
        printException("on getInstance( ObjectManager )",ce);
        return;
       }

      // get name and some key values
      String sName = getStringProperty(oCIMOM,"Name");
      String sElementName = getStringProperty(oCIMOM,"ElementName");
      String sCimomVersion= getStringProperty(oCIMOM,"CimomVersion");
      String sDescription = getStringProperty(oCIMOM,"Description");

      System.out.println("");
      System.out.println("ObjectManager.Name="+sName);
      System.out.println("  ElementName="+sElementName);
      System.out.println("  CimomVersion="+sCimomVersion);
      System.out.println("  Description="+sDescription);
     }
   } // end: doCIMOM()

  protected void close()
   {
    // Errors on close are ignored, because the program exits right after.
    try { _cClient.close(); } catch (CIMException ce){}
   }

  /**
   * Obtain a named property from a CIM instance
   *
   * @param  inst The CIM instance
   * @param  prop The name of the property
   * @return The value of the property as a String.
   */
  private String getStringProperty(CIMInstance inst, String prop)
   {
    CIMProperty instProp = inst.getProperty(prop);
    if (instProp == null)
     {
      return "<missing>";
     }
    CIMValue instVal = instProp.getValue();
    if (instVal == null)
     {
      return "<no value>";
     }
    if (instVal.getType().getType() == CIMDataType.STRING)
     {
      return ((String)instVal.getValue()).trim();
     }
    return "<bad type>";
   }

  /**
   * Used for expected failures such as a connect attempt that may be retried; printException adds
   * a stack trace.
   */
  private void printError(String sErrorMsg, CIMException ce)
   {
    System.out.println("*** Error "+sErrorMsg+" - " + ce.getMessage() + " ("+ ce.getID() + ") ***");
   }

  private void printException(String sErrorMsg, CIMException ce)
   {
    System.out.println("*** Error "+sErrorMsg+" - " + ce.getMessage() + " ("+ ce.getID() + ") ***");
    ce.printStackTrace();
   }

  public static void displaySyntax()
   {
    System.out.println("Usage: WbemDisco <host> [<port> [<namespace> [<user> <passwd>]]]");
    System.out.println("       Defaults:   ...    5988 root administrator administrator");
   }

//-------------------------------------------------------------------------------------------------
  public static void main(String[] args)
   {
    String host = "cimhost8.example";
    String port = "5989";
    String namespace = "root";
    String user = "administrator";
    String password = "administrator";

    System.out.println("WbemDisco 01.00.01");
    System.out.println("------------------");

    // With no arguments or only one, settings come from a Gui prompt; a single argument is passed
    // to it. An empty or null result keeps the original args and the defaults.
    if (args.length <= 1)
     {
      Gui g = new Gui();
      Properties p = null;
      if(args.length==1)
       {
        p = g.getUserInput(args[0]);
       }
      else
       {
        p = g.getUserInput();
       }
      if (p != null && p.size() != 0)
       {
        // Rebuilt in the same positional order as the command line, so the shared parsing below
        // handles both sources.
        args = new String[5];
        args[0]=p.getProperty("ip");
        args[1]=p.getProperty("port");
        args[2]=p.getProperty("namespace");
        args[3]=p.getProperty("user");
        args[4]=p.getProperty("pass");
       }
     }
    // Each positional argument overrides only its own default, so "host 5988" keeps the default
    // namespace and credentials.
    if (args.length > 0) host = args[0];
    if (args.length > 1) port = args[1];
    if (args.length > 2) namespace = args[2];
    if (args.length > 3) user = args[3];
    if (args.length > 4) password = args[4];
    WbemDisco cimTest = new WbemDisco(host, port, user, password, namespace);
    // Exits with -1 when no connection could be made; a normal run exits with 0.
    try { cimTest.connect(); } catch(Exception e) {System.exit(-1);}
    cimTest.doCIMOM();
    cimTest.findDevices();
    cimTest.close();
    System.exit(0);
   }
 } // end: class
