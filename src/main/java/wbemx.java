/*
 * Connects to a CIM object manager and runs one named operation against one class, printing what
 * comes back. main takes seven positional arguments and opens a handle through connect, which
 * picks the protocol from the port and retries once with the other protocol. It then calls
 * execMethod, which dispatches on the operation name, and execMethod uses printInstance to dump
 * each returned instance. main closes the handle after the operation, and a CIMException from
 * connecting or closing ends the run with status 1.
 */
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;
import org.snia.wbem.client.CIMOMHandle;

public class wbemx {
  
  public static void main(String args[]) {
    
    // All seven arguments are required and have no defaults; with fewer, usage is printed and the
    // tool exits with status -1.
    if (args.length < 7) {
      System.out.println("\n\nUSAGE: \nwbemx <host> <port> <namespace> <user> <password> <methodName> <className> \n\n");
      System.exit(-1);
    }
    
    String host     = args[0];
    String port     = args[1];
    String ns       = args[2];
    String user     = args[3];
    String password = args[4];
    String method   = args[5];
    String cimclass = args[6];
    
    CIMOMHandle cc = null;
    try {
      wbemx x = new wbemx();
      cc = x.connect(host, port, ns, user, password);
      x.execMethod(cc, method, cimclass, ns);
      cc.close();
    } catch (CIMException ce) {
      System.out.println("\n\nConnection Error");
      ce.printStackTrace();
      // cc stays null when connect itself throws, so a second close is attempted only when the
      // close after a successful connect failed.
      try {
        if (cc != null)
          cc.close();
      } catch (CIMException ce2) {
        // An error from the second close is ignored so that the exit with status 1 still happens.
        ;
      }
      System.exit(1);
    }
    
  }

  /**
   * 
   * @param cc
   * @param method
   * @param cimclass
   * @param ns
   */
  public void execMethod(CIMOMHandle cc, String method, String cimclass, String ns) {
    
    try {
      // A null property list is passed to enumerateInstances, which under CIM operation rules
      // requests no property filtering.
      String props[] = null;
      Enumeration e = null;
      int cnt = 0;
      CIMObjectPath cimObjPath;
      CIMInstance ci;
      
      /*-
       * --------------------------------------------------
       * List all instance names of the class name passed in
       *    
       * --------------------------------------------------
       *   */
      if (method.equalsIgnoreCase("enumerateInstanceNames")) {
        System.out.println("\n\nenumerateInstanceNames of "+cimclass+" in namespace "+ns+" ...");
        // Only the class name goes into the path here, while enumerateInstances also passes ns;
        // the client is already bound to the namespace given at connect time.
        e = cc.enumerateInstanceNames(new CIMObjectPath(cimclass));
        cnt = 0;
        while (e.hasMoreElements()) {
          cimObjPath = (CIMObjectPath)e.nextElement();
          // The pre-increment numbers results from 1.
          System.out.println("\n\nCIMObjectPath: "+(++cnt)+"\n");
          System.out.println(cimObjPath.toString());
        }

      /*-
       * --------------------------------------------------
       * Enumerate instances of the class name passed in
       *    
       * --------------------------------------------------
       *   */
      } else if (method.equalsIgnoreCase("enumerateInstances")) {
        
        System.out.println("\n\nEnumerateInstances of "+cimclass+" in namespace "+ns+" ...");
        e = cc.enumerateInstances(new CIMObjectPath(cimclass, ns), true, false, false, true, props);

        cnt = 0;
        while (e.hasMoreElements()) {
          ci = (CIMInstance)e.nextElement();
          System.out.println("\nCIMInstance: "+(++cnt)+"\n");
          printInstance(ci);
        }
        
        
      } else if (method.equalsIgnoreCase("referenceNames")) {
        System.out.println("referenceNames Not implemented yet.");
        
     
      } else {
        // Operation names are matched case-insensitively. An unknown name only prints this
        // message, and the process still ends normally.
        System.out.println("\n\nERROR - Unexpected method specified: "+method);
      }
      
    } catch (Exception e) {
      System.err.println("\n\nERROR executing "+method+" for class "+cimclass);
      e.printStackTrace();
    }
  }

  
  /**
   * Try to create a CIMOMHandle object by attempting a connection to the CIMOM
   * for the specified namespace and protocol. 
   * @param host
   * @param namespace  - CIM Namespace value
   * @throws CIMException
   * 
   */
  public CIMOMHandle connect(String host, 
                             String port,
                             String namespace, 
                             String user, 
                             String pass) 
                             throws CIMException
  {

    CIMOMHandle client = null;
    // Starting at true means every port except 5988 is first tried with https; the 5989 branch
    // only restates that default.
    boolean bSsl = true;

    // Trimming lets a value such as " 5988" still match the port checks below.
    port = port.trim();
    
    // try SSL unless the port is 5988, then the other protocol
    if (port.equals("5989"))
      bSsl = true;
    else if (port.equals("5988"))
      bSsl = false;
    
    try {
      client = connect(host, port, namespace, user, pass, bSsl);
    } catch (CIMException ce) {
      // A denied login is rethrown without a retry, because switching protocol would not change
      // the credentials. Any other CIMException leads to exactly one attempt with the opposite
      // protocol, and that attempt's exception propagates. For example, port 8080 tries https and
      // then http.
      if ("CIM_ERR_ACCESS_DENIED".equals(ce.getID()))
        throw ce;
      bSsl = !bSsl;
      client = connect(host, port, namespace, user, pass, bSsl);
    }

    return client;
  }

  public CIMOMHandle connect(String host, 
                             String port,
                             String namespace, 
                             String user, 
                             String pass, 
                             boolean ssl) 
                             throws CIMException 
  {
    CIMClient client = null;
    CIMNameSpace cNameSpace;
    // Determine which protocol to use
    if (ssl) {
      cNameSpace = new CIMNameSpace(getCimNamespaceUrl("https", host, port), namespace);
    } else {
      cNameSpace = new CIMNameSpace(getCimNamespaceUrl("http", host, port), namespace);
    }
    client = new CIMClient(cNameSpace, user, pass, 2);
    // The timeout is in milliseconds, as returned by WbemToolUtil: 300000 by default, or
    // ClientConnectionTimeOut seconds times 1000.
    client.setTimeout(WbemToolUtil.getCimClientTimeout());
    try {
      // This class-name request is a probe that makes a real round trip, so a bad host, protocol
      // or login fails here. The client is closed before the exception is rethrown, so no unusable
      // handle is returned.
      client.enumerateClassNames(new CIMObjectPath("CIM_ComputerSystem"), false);
    } catch (CIMException ce) {
      client.close();
      throw ce;
    }
    return client;
  }
    
  
  public String getCimNamespaceUrl(String protocol, String ip, String port) {
    return protocol + "://"+ip+ ":" + port + "/cimom";
  }
  
  /**
   * Standard CIMInstance print method
   * 
   * @param inst
   */
  public void printInstance(CIMInstance inst) {
    System.out.println("  ClassName: "+ inst.getClassName());

    /**
     * Get the Prop List and iterate through it
     */
    Vector props = inst.getKeyValuePairs();
    if (props.isEmpty()) {
      System.out.println("  NO KeyValuePairs returned. ");
    } else {
      Iterator itr = props.iterator();
      while (itr.hasNext()) {
        System.out.println("  " + itr.next().toString());
      }
    }

    /**
     * test for DeviceID
     */
    try {
      System.out.print("  DeviceID special: ");
      // Any exception here, such as a missing DeviceID, is swallowed. The label was printed
      // without a newline, so the next output then continues on the same line.
      System.out.print(inst.getProperty("DeviceID").getValue().toString() + "\n");
    } catch (Exception e2) {
      ;
    }

    /**
     * Get each Property and Iterate through it
     */
    props = inst.getProperties();
    if (props.isEmpty()) {
      System.out.println("  Instance's property list is null, continue");
    } else {
      Iterator propsItr = props.iterator();
      System.out.println("  \nInstance's Properties:");
      while (propsItr.hasNext()) {
        CIMProperty prop = (CIMProperty)propsItr.next();
        // Null entries and null values are each reported and skipped, so one bad property does not
        // stop the listing.
        if(prop == null) {
          System.out.println("null property");
          continue;
        }
        String prpName = prop.getName();
        if(prpName == null)
          prpName = "";

        String isKey = Boolean.toString(prop.isKey());
        CIMValue cvVal = null;
        String sType = "null";
        String sVal = "null";

        cvVal = prop.getValue();
        if(cvVal == null) {
          System.out.println(" " + prpName + " returned null");
          continue;
        }
        sType = cvVal.getType().toString();

        Object cvValVal = cvVal.getValue();
        if(cvValVal == null) {
          // An existing CIMValue that holds null prints as "<null>". A missing CIMValue is
          // reported above and skipped instead.
          sVal = "<null>";
        } else {
          sVal = cvValVal.toString();
        }
        System.out.println("  key: " + isKey + " " + sType + ":" + prpName + "==" + sVal);
      }
    }

  } // printInstance
  
}
