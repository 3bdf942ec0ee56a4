/*
 * Command-line driver that connects to a CIMOM, finds the registered profiles it offers for
 * arrays, switches, storage libraries and FC HBAs, and runs a WbemDispatcher collection for each
 * computer system managed under each such profile. main parses positional arguments, installs an
 * IdGenerator as the persistence identity provider, and connects through connect, which may retry
 * with the other protocol. It then copies the protocol that worked into the CIMOMMAO. Matching
 * profiles are gathered into three parallel vectors that share one index, and each computer system
 * gets its own CIMOMMRO and CollectorControls before performCollection runs.
 */
package com.hp.storage.dc;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.persistence.dataaccess.DataOperations;
import com.hp.mx.core.persistence.dataaccess.IdentityProvider;
import com.hp.mx.core.tools.datacollection.collectors.CollectorControls;
import com.hp.mx.core.tools.datacollection.rmi.DcController;
import com.hp.mx.core.wmiproxymanager.CIMOMMAO;
import com.hp.mx.core.wmiproxymanager.CIMOMMRO;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.utilities.DebugOutput;
import com.hp.wbemutil.CIMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;

//
//==============================================================================================
//
/**
 * TestCore is main program for testing with real CIMOM.
 * <p>
 */
public class TestCore
{
	/**
	 * Set by the six-argument connect to "http" or "https" on each attempt, so after a successful
	 * connect it holds the scheme that worked.
	 */
	String _sProtocol = null;
	
	/**
	 * Profile names matched against each RegisteredName by prefix or suffix; each one is also a
	 * key in the hItems map built in main.
	 */
	private static final String[] asProfiles = new String[]
	{
		"Array",
		"Switch",
		"Storage Library",
		"FC HBA"
	};
	
	private static final String[] asArrayItems = new String[]
	{
		"SmiCommon",
		"SmiArray"
	};
	
	private static final String[] asSwitchItems = new String[]
	{
		"SmiCommon",
		"SmiSwitch"
	};
	
	private static final String[] asLibraryItems = new String[]
	{
		"SmiCommon",
		"SmiStorageLibrary"
	};
	
	private static final String[] asFcHbaItems = new String[]
	{
		"SmiFcHba"
	};
	
	/**
	 * Hands out consecutive ids from a static counter, so every instance shares one sequence, and
	 * constructing a new instance resets it.
	 */
	private static class IdGenerator implements IdentityProvider	{
		static long id = 102; //starting id
		
		public IdGenerator()
		{
			id = 102;
		}
		
		public IdGenerator(long seed)
		{
			id = seed;
		}
		
		/**
		 * Returns the id the next identity call will hand out, not the last one issued.
		 */
		public static long getCurrentId()
		{
			return id;
		}
		public synchronized Long identity(Object persistableObject){
			return new Long(id++);	
		}
	}
	
	public String getProtocol()
	{
		return _sProtocol;
	}
	
	public CIMClient connect(String host, String port, String namespace, String user, String pass) throws CIMException
	{
		boolean bSSL = false;
		
		// Port "5989" starts with SSL and any other port starts without it; the other protocol is
		// tried only if this first attempt fails.
		if( port.equals("5989") )
		   bSSL = true;
		
		CIMClient client;
		
		try
		{
		  client = this.connect( host, port, namespace, user, pass, bSSL );
		}
		catch(CIMException ce)
		{
			// Access denied is rethrown at once, since switching protocol would not change the
			// credentials; any other failure retries with SSL flipped and lets that second failure
			// propagate.
			if( "CIM_ERR_ACCESS_DENIED".equals(ce.getID()) ) throw ce;
			
			bSSL = !bSSL;
			
			client = this.connect( host, port, namespace, user, pass, bSSL );
		}
		
		return client;
	}

	public CIMClient connect(String host,
                             String port, 
                             String namespace, 
                             String user, 
                             String pass, 
                             boolean ssl) throws CIMException
	{
		_sProtocol = "http";
		if (ssl)
			_sProtocol = "https";

		CIMNameSpace cNameSpace = new CIMNameSpace(_sProtocol + "://" + host + ":" + port, namespace);
		CIMClient client = null;

		try
		{
			System.out.println("Connect to " + host + " in namespace " + namespace + " with SSL=" + ssl);
			client = new CIMClient(cNameSpace, user, pass, 2);
			//Touch CIMOM to force connect and authenticate
			//throws CIMException if can't reach CIMOM
			client.enumerateClassNames(new CIMObjectPath("CIM_ComputerSystem"), false);
			return client;
		}
		catch (CIMException ce)
		{
			System.out.println("Exception connecting: ID=" + ce.getID() + "; Msg=" + ce.getMessage());
			// A client that was created but failed the probe is closed before the exception
			// propagates, so no half-open client is returned.
			if (client != null)
				client.close();
			throw ce;
		}

	}
	
	public static void displaySyntax()
	{
		System.out.println("Usage: WbemCore <host> [<port> [<namespace> [<user> <passwd>][<method>]]]");
	    System.out.println("       Defaults: ...     5988 root administrator administrator 1");
	}

	public static void main(String[] args) throws CIMException
	{
	  String sIpAddress = "cimhost.example";
	  String sPort = "5989"; 
	  String sInteropNamespace = "root";
	  String sUsername = "administrator";
	  String sPassword = "administrator";
	  
	  //
	  // Set to -1 for no used of seed.
	  //
	  long    iIdSeed       = -1;
	  
	  //----------------------------------------------------------------------------
	  //  Check for syntax
	  //----------------------------------------------------------------------------
	  if( args.length<1 )
	  {
		  // Without a host argument the program prints usage and exits with -1 before touching the
		  // network.
		  displaySyntax();
		  System.exit(-1);
	  }
	  
	  
	  //
	  // host
	  //
	  if( args.length > 0)
	  {
	     // Arguments are positional: host, port, namespace, user, password and id seed; each
	     // missing trailing argument keeps its default.
	     sIpAddress = args[0].trim();
	  }
	  
	  //
	  // Port
	  //
	  if( args.length > 1)
	  {
		  sPort = args[1];
	  }
	  
	  //
	  // Namespace
	  //
	  if( args.length > 2 )
	  {
		  sInteropNamespace = args[2];
	  }
	  
	  //
	  // Username
	  //
	  if( args.length > 3)
	  {
		  sUsername = args[3];
	  }
	  
	  //
	  // Password
	  //
	  if( args.length > 4)
	  {
		  sPassword = args[4];
	  }
	  
	  //
	  // Option 'Id Seed'
	  //
	  if( args.length > 5 )
	  {
		  // The seed is parsed as an int, so a non-numeric value throws NumberFormatException and
		  // ends the program.
		  iIdSeed = Integer.parseInt(args[5]);
	  }
	  
	  //
	  // Setup debug output
	  //
	  DebugOutput.initializeServerSideDebugs("UnitTest");

	  //
	  // Setup id and connection provider for this test
	  // Set up the persistence layer
	  //
	  new DataOperations();	  

	  //
	  // If an id seed as aspecified, then utilize
	  //
	  IdGenerator idg = null;
	  
	  // Only a positive seed is used; the default -1, or 0, starts ids at 102.
	  if( iIdSeed > 0 )
	     idg = new IdGenerator(iIdSeed);
	  else
		 idg = new IdGenerator();
	  
	  DataOperations.setIdProvider(idg);
	  // The connection provider is cleared; only the id provider is configured.
	  DataOperations.setConnectionProvider(null);
      
	  //
	  // Map of hashLists of items to be navigated to... for each 
	  // profile
	  //
	  HashMap hItems = new HashMap();
	  
	  hItems.put("Array",asArrayItems);
	  hItems.put("Switch",asSwitchItems);
	  hItems.put("Storage Library",asLibraryItems);
	  hItems.put("FC HBA",asFcHbaItems);
	  
	  //
	  // MxCredential for the test
	  //
	  MxCredential mxc = new MxCredential(sIpAddress,"WBEM",sUsername,sPassword);
	  
	  //
	  // Create the MAO for our CIMOM
	  //
	  CIMOMMAO mao = new CIMOMMAO();
	  mao.setIPAddress(sIpAddress);
	  // The port string must be numeric here, or parseInt throws before any connection is made.
	  mao.setPortNumber(Integer.parseInt(sPort));
	  mao.setInteropNameSpace(sInteropNamespace);
	  mao.setNodeCredential(mxc);
	  
	  //----------------------------------------------------------------------------
	  //  Connect to this CIMOM!
	  //----------------------------------------------------------------------------
	  TestCore tc = new TestCore();
	  CIMClient client = null;
	  
	  try
	  {
	    client = tc.connect(sIpAddress,sPort,sInteropNamespace,sUsername,sPassword);
	  }
	  catch( CIMException ce )
	  {
	      ce.printStackTrace();
		  // A failed connect ends the program with -2.
		  System.exit(-2);
	  }
	  
	  //----------------------------------------------------------------------------
	  //  See what registered profiles this CIMOM has that we are interested in
	  //----------------------------------------------------------------------------
	  mao.setProtocol(tc.getProtocol());
	  
	  // Profiles are read through the client that connected, after the working scheme has been
	  // passed to the MAO.
	  List lRegisteredProfiles = CIMUtil.getRegisteredProfiles( client );
	  
	  Vector vpRegisteredProfile = new Vector();
	  Vector vsRegisteredName  = new Vector();
	  Vector vsRegisteredVersion= new Vector();
	  
	  Iterator iter = lRegisteredProfiles.iterator();
		
	  while( iter.hasNext() )
	  {
		  CIMObjectPath pRegisteredProfile = (CIMObjectPath)iter.next();
		  CIMInstance oRegisteredProfile = null;
		  
		  try
		  {
		     oRegisteredProfile = client.getInstance(pRegisteredProfile, false, false, false, null);
		  }
		  catch(CIMException ce)
		  {
			  ce.printStackTrace();
			  // A profile instance that cannot be read is skipped, and the scan continues with the
			  // next path.
			  continue;
		  }
		  
		  String sRegisteredName = (String)CIMUtil.getValue(oRegisteredProfile,"RegisteredName");
		  String sRegisteredVersion = (String)CIMUtil.getValue(oRegisteredProfile,"RegisteredVersion");
		  
	      for( int j=0; j<asProfiles.length; j++ )
	      {
		     // One registered name can match more than one entry, in which case the same path is
		     // added once per match.
		     if((sRegisteredName.endsWith(asProfiles[j])) || (sRegisteredName.startsWith(asProfiles[j])))
		     {
		        vpRegisteredProfile.add(pRegisteredProfile);
		        // The matched asProfiles entry is stored rather than the registered name, so the
		        // hItems lookup below always finds an item array.
		        vsRegisteredName.add(asProfiles[j]);
		        vsRegisteredVersion.add(sRegisteredVersion);
		     }
	      }	  
	  }
	    
	  //----------------------------------------------------------------------------
	  //  For each registered profile found, see if it is associated to 
	  //  one or more ComputerSystem(s)
	  //----------------------------------------------------------------------------
	  for (int i=0;i<vpRegisteredProfile.size();i++)
	  {
	     CIMObjectPath pRegisteredProfile = (CIMObjectPath)(vpRegisteredProfile.get(i));
	     
	     // A registered profile may manage zero or more computer systems; with none, the profile
	     // and its items are printed but no collection runs.
	     List lpComputerSystem = CIMUtil.getManagedElements(client, pRegisteredProfile);
		  
	     String sProfile = (String)(vsRegisteredName.get(i));
	     String sVersion = (String)(vsRegisteredVersion.get(i));
	     
	     System.out.println(sProfile+", "+sVersion);
	     
	     //
	     // Build list of profiles (1 in the list)
	     //
	     ArrayList alProfile = new ArrayList();
	     alProfile.add(new String(sProfile));

	     //
	     // Build list of versions (1 in the list)
	     //
	     ArrayList alVersion = new ArrayList();
	     alVersion.add(new String(sVersion));
	     
	     //
	     // Build list of items to be collected
	     //
	     ArrayList alItems = new ArrayList();
	     String[] asItems = (String[])(hItems.get(sProfile));
	     System.out.print("    Items = ");
	     for(int k=0; k<asItems.length; k++)
	     {
	     	alItems.add(asItems[k]);
	     	System.out.print(asItems[k]+",");
	     }     
	     System.out.println();
	     
	     //
	     // For each CS associated to this profile, 
	     // build the main data structure, create the collector controls object
	     // then collect on this CS
	     //
		 for(int j=0; j<lpComputerSystem.size(); j++)
		 {
		   CIMObjectPath pComputerSystem = (CIMObjectPath)(lpComputerSystem.get(j));
		   
		   String sNamespace = pComputerSystem.getNameSpace();
		   String sCSPath = pComputerSystem.toString();
		   
		   //
		   // Now create MRO which is a CIMOMMRO
		   //
		   CIMOMMRO mro = new CIMOMMRO();
		   MxGUID mxguid = new MxGUID(-1); // this is a dummy value
		   mro.setMao(mao);
		   mro.setNameSpace(sNamespace);
		   mro.setProfileList(alProfile);
		   mro.setVersion(sVersion);
		   mro.setCimCSPath(sCSPath);
		   mro.setNodeGUID(mxguid);
		   
		   //
		   // Now create the collector controls object
		   //
		   MxNode node = new MxNode();
		   CollectorControls cc = new CollectorControls();
		   
		   cc.setDev(node);
		   
		   cc.setCimomMro(mro);
		   cc.setCimomProfile(sProfile);
		   
		   cc.setDcItemList(alItems);

		   cc.setSnapShotId(-1);
		   
		   cc.setDcController(DcController.getDefaultController());
		   
		   WbemDispatcher wd = new WbemDispatcher();
		   
		   // The label pairs the profile index i with the index j of the computer system within
		   // that profile.
		   System.out.println("  " + sProfile + "[" + i + "," + j + "]: " + sCSPath);
		   // The integer status is only printed; a non-zero value does not stop the loops.
		   int nErr = wd.performCollection(cc);
		   System.out.println("Collection complete: " + nErr);
		 }
	  }
	  //----------------------------------------------------------------------------
	  //  If we are here, then we succeeded
	  //----------------------------------------------------------------------------
	  System.out.println("TEST CORE COMPLETE: " + "Last Id: " + IdGenerator.getCurrentId()); 
	}
	

}
