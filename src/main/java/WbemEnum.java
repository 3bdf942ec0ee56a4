/*
 * Command-line tool that lists every instance of one CIM class: it prints each object path, then
 * fetches the instance and prints its keys and properties. main works out the settings from the
 * arguments or a Gui prompt, connect opens a client (retrying once with the other protocol), and
 * enumerate walks the instance names. The static methods share no state; the handle is passed
 * between them.
 */
import com.hp.storage.util.Gui;

import java.util.Enumeration;
import java.util.Iterator;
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
import org.snia.wbem.client.CIMOMHandle;

public class WbemEnum
 {
  private static final String TOOL = "WbemEnum";
  private static final String VERSION = "01.00.00";

  public static void main(String[] args)
   {
    String cimclass=null;
    String host = "cimhost9.example";
    String port = "5989";
    String namespace = "root";
    String user = "administrator";
    String password = "administrator";
    // The class name is the only required argument; without it the usage text is shown and the
    // process exits with -1.
    if (args.length < 1)
     {
      System.out.println("\n\nUSAGE: \nWbemEnum <className> <host> <port> <namespace> <user> <password> \n\n");
      System.exit(-1);
     }
    System.out.println("WbemEnum 01.00.00");
    System.out.println("------------------");

    cimclass = args[0];
    // The class name plus at most one more argument sends the remaining settings to a Gui prompt;
    // the rebuilt array keeps the class name first so the same index parsing follows.
    if (args.length <= 2)
     {
      Gui g = new Gui();
      Properties p = null;
      if(args.length==2)
       {
        p = g.getUserInput(args[1]);
       }
      else
       {
        p = g.getUserInput();
       }
      if (p != null && p.size() != 0)
       {
        args = new String[6];
        args[0]=cimclass;
        args[1]=p.getProperty("ip");
        args[2]=p.getProperty("port");
        args[3]=p.getProperty("namespace");
        args[4]=p.getProperty("user");
        args[5]=p.getProperty("pass");
       }
     }
    if (args.length > 1) host = args[1];
    if (args.length > 2) port = args[2];
    if (args.length > 3) namespace = args[3];
    if (args.length > 4) user = args[4];
    if (args.length > 5) password = args[5];
    CIMOMHandle cc = null;
    try
     {
      cc = connect(host,port,namespace,user,password);
      enumerate(cc,cimclass,namespace);
      cc.close();
     }
    catch (CIMException ce)
     {
      System.out.println("\n\nConnection Error");
      ce.printStackTrace();
      if (cc!=null) try {cc.close();} catch (CIMException ce2){}
      // A failed connection or a CIMException from close exits with status 1 after closing any
      // open handle.
      System.exit(1);
     }
   }

  /**
   * Failure to fetch one instance is reported with its running count and the loop moves on. Only a
   * failure of the enumeration itself reaches the outer catch and ends the listing.
   */
  public static void enumerate(CIMOMHandle cc, String cimclass, String ns)
   {
    try
     {
      String[] props = null;
      int cnt = 0;
      System.out.println("\n\nenumerateInstanceNames of " + cimclass + " in namespace " + ns + " ...");
      Enumeration e = cc.enumerateInstanceNames(new CIMObjectPath(cimclass));
      cnt = 0;
      while (e.hasMoreElements())
       {
        CIMObjectPath cimObjPath = (CIMObjectPath) e.nextElement();
        System.out.println("\n\nCIMObjectPath: " + (++cnt) + "\n");
        System.out.println(cimObjPath.toString());
        try { // getting corresponding CIMInstance from CIMObjectPath:
          CIMInstance cimInst = cc.getInstance(cimObjPath,false,false,false,null);
	  // print the instance
          System.out.println("\nHere is the corresponding CIMInstance:");
	  printInstance(cimInst);
	 } catch (Exception ex) {
          System.err.println("\nERROR getting corresponding CIMInstance for ObjectPath: " + cnt);
          ex.printStackTrace();
        }
     }
   }
  catch (Exception e)
   {
    System.err.println("\n\nERROR executing enumerateInstanceNames/getInstance for class " + cimclass);
    e.printStackTrace();
   }
  } // end enumerate()

  /**
   * Port 5988 starts with plain HTTP; 5989 and any other port start with SSL. Unlike WbemDisco,
   * any failure except CIM_ERR_ACCESS_DENIED retries once with the other protocol, even on a
   * standard port. Rejected credentials are rethrown at once because switching protocol would not
   * help. A second failure propagates to the caller.
   */
  public static CIMOMHandle connect(String host, String port, String namespace, String user, String pass ) throws CIMException
   {
    port = port.trim();
    boolean bSSL=true;
    if (port.equals("5989"))
     {
      bSSL=true;
     }
    else if (port.equals("5988"))
     {
      bSSL=false;
     }
    CIMOMHandle client;
    try
     {
      client = connect(host, port,namespace, user, pass, bSSL);
     }
	catch (CIMException ce)
	 {
	  if ("CIM_ERR_ACCESS_DENIED".equals(ce.getID()))
	   {
		throw ce;
	   }
	  bSSL=!bSSL;
	  client = connect(host, port,namespace, user, pass, bSSL );
	 }
    return client;
   } // end: connect()

  /**
   * Builds the URL, opens the client with the shared timeout and checks it with a class-name
   * query. The client is closed before the error is rethrown, so a failed attempt leaves nothing
   * open.
   */
  public static CIMOMHandle connect(String host, String port, String namespace, String user, String pass, boolean ssl ) throws CIMException
   {
    CIMNameSpace cNameSpace;
    if (ssl)
     {
      cNameSpace = new CIMNameSpace( getCimNamespaceUrl("https",host,port), namespace );
     }
    else
     {
      cNameSpace = new CIMNameSpace( getCimNamespaceUrl("http",host,port), namespace );
     }
    CIMClient client = new CIMClient( cNameSpace, user, pass, 2 );
    client.setTimeout(WbemToolUtil.getCimClientTimeout());
    // test the connection
    try
     {
      client.enumerateClassNames(new CIMObjectPath("CIM_ComputerSystem"),false);
     }
    catch (CIMException ce)
     {
      client.close();
      throw ce;
     }
    return client;
   } // end: connect()

  public static String getCimNamespaceUrl(String protocol, String ip, String port)
   {
    return protocol + "://" + ip + ":" + port + "/cimom";
   }

  /**
   * Prints the class name, the keys and all properties of an instance.
   */
  public static void printInstance(CIMInstance inst)
   {
    System.out.println("  ClassName: " + inst.getClassName());
    System.out.println("  Keys:");
    Vector props = inst.getKeyValuePairs();
    if (!props.isEmpty())
     {
      Iterator itr = props.iterator();
      while (itr.hasNext())
       {
        System.out.println("  " + itr.next().toString());
       }
     }
    props = inst.getProperties();
    Iterator propsItr = props.iterator();
    System.out.println("  " + "\nInstance's Properties:");
    while (propsItr.hasNext())
     {
      CIMProperty prop = (CIMProperty) propsItr.next();
      if (prop == null) { System.out.println("null property"); continue; }
      String prpName = prop.getName();
      if (prpName == null) prpName="";
      String isKey = "     ";
      if (prop.isKey()) isKey = "(key)";
      CIMValue cvVal = prop.getValue();

      String sType = "null  ";
      String sVal = "null";
      if (cvVal!=null)
       {
        CIMDataType tType = cvVal.getType();
        if (tType==null)
         {
          sType = "??????";
         }
        else
         {
          sType = tType.toString();
         }

        Object cvValVal = cvVal.getValue();
        if (cvValVal == null) sVal = "<null>"; else sVal = cvValVal.toString();
       }

      System.out.println(isKey + " " + sType + ": " + prpName + "==" + sVal );
    } // end: print the props
   }
 } // end: class
