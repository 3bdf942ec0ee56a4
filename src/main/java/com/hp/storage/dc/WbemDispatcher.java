package com.hp.storage.dc;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.datacollection.collectors.Collector;
import com.hp.mx.core.tools.datacollection.collectors.CollectorControls;
import com.hp.mx.core.tools.datacollection.collectors.CollectorException;
import com.hp.mx.core.tools.datacollection.collectors.wbem.WbemConnect;
import com.hp.mx.core.utilities.wbem.MxWBEMConnect;
import com.hp.mx.core.utilities.wbem.MxWBEMUtils;
import com.hp.mx.core.wmiproxymanager.CIMOMMAO;
import com.hp.mx.core.wmiproxymanager.CIMOMMRO;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;

public class WbemDispatcher
implements Collector
{
private static final String sVersion = "01.05.08";

/**
 * Fields
*/
private CollectorControls	ccIn;
private CIMObjectPath	coPath;
private String			sCIMObjectPath;
private WbemCollection		wc;
private WbemHarvester		wce;
private WbemConsumer		wConsumer;

private MxWBEMConnect wbemConnect;
private CIMClient		cClient;
private int				nNumOfAttribs;
private String			sWbemUserName;
private String			sWbemPswd;
private CIMOMMRO		mro;
private CIMOMMAO		mao;
private String			sCimomIpAddress;
private int				nPort;
private MxCredential	nodeCredential;
private String 			interopNameSpace;
private List 			arUncollected;	// List containing the xml files (without suffix .xml)
private String[] 		asErrorMessages;

private static DebugSubsystem _trace = null;
private WbemTrace _tr = null;
private int nTimeout = 300000;

/**
	Constructor required available for external access.
*/
public WbemDispatcher() 
{
	// The trace subsystem is static and created once, shared by every instance.
	if ( _trace == null )
		_trace = DebugOutput.getDebugSubsystem("DcStorageWAE", "");
		
	// Be sure that the config file is initialized before any call to CreateCIMClient/ParseFile
	WbemConnect wConnect = new WbemConnect();
	wConnect.initializeConfigFile();
	
	_trace.warning( "WbemDispatcher() version " + sVersion );
}

public int performCollection( CollectorControls ccIn )
{
	// A new trace per run keeps each collection's output separate.
	_tr = new WbemTrace();
	
	int nErr = 0;  // error code
	
	arUncollected = new ArrayList();
	
	_tr.finest( "In performCollection" );
		
	this.ccIn = ccIn;
	mro = ccIn.getCimomMro();

	String[] arAttribs	= ( String[] )ccIn.getDcItemList().toArray( new String[0] );
	nNumOfAttribs		= arAttribs.length;
	
	asErrorMessages = null;
	
	_tr.fine( "Filling the arUncollected array with: " );
	for ( int i = 0; i < nNumOfAttribs; i++ )
	{
		arUncollected.add( arAttribs[i] );
		_tr.fine ( "File " + arAttribs[i] );
		
	}
	
	// Get the CIMOM.MAO

	mao = ( CIMOMMAO )mro.getMao();
	sCimomIpAddress	= mao.getIPAddress().trim();
	_tr.finest( "CIMOM IP = " + sCimomIpAddress );
	
	nPort			= mao.getPortNumber();
	interopNameSpace = mao.getInteropNameSpace();
	_tr.finest( "IopNameSpace = " + interopNameSpace );
	
	// Get user credentials from the MAO

	nodeCredential	= mao.getNodeCredential();
	sWbemUserName	= nodeCredential.getUsername();
	sWbemPswd		= nodeCredential.getPassword();		
	_tr.finest( "UserName = " + sWbemUserName );
	
	sCIMObjectPath	= mro.getCimCSPath(); // namespace is in coPath not sCIMObjectPath
	
	try
	{
		CreateCIMClient();
	}
	catch( DCException e )
	{
		_tr.error( e.TraceBack() );
		// Keeping the message keys lets getMessageIDs report why the connection failed.
		asErrorMessages = e.getErrors();
		return e.getErrCode();
	}
	
	try
	{
		CreateCIMObjectPath();
	}
	catch( DCException e )
	{
		_tr.error( e.TraceBack() );
		// Unlike a client failure, a path failure leaves asErrorMessages null, so getMessageIDs
		// returns null for it.
		return e.getErrCode();
	}
	
	// The arrays are correct. The filling of the arUncollected-list will follow the aAttribs list

	arUncollected.clear();	// If files there empty it
	for ( int i = 0; i < nNumOfAttribs; i++ )	// loop over array of xml files
	{
		String sFilename = arAttribs[i] + ".xml" ;
		File active = MxPathProperty.getExpandedFilePath("DATACOL","active");
		File myFile = new File(active, sFilename);
		String myFilePath = null;
		// if the file does not exist there, fall back to the relative path ./config/datacol/active
		try
		{
			if (myFile.exists() ) 
			{
				// debug to show absolute path
				myFilePath = myFile.getCanonicalPath();
				_tr.finer("Filepath(from method call) ="  + myFilePath );
				nErr = ParseFile( myFilePath );
			}
			else 
			{
				// Fallback when the file is not under the DATACOL active directory; the path is
				// relative to the working directory of the process.
				myFilePath = "./config/datacol/active/" + sFilename;
				// quick test
				myFile = new File( myFilePath );
				if(!myFile.exists())
				{
					_tr.error("Unable to find XML collection file");
					// A missing file in both locations ends the whole run with 3; it and the
					// remaining files are reported uncollected.
					addUncollectedFrom( arAttribs, i );
					return 3;
				}
				myFilePath = myFile.getCanonicalPath();
				_tr.finer("Filepath(relative) ="  + myFilePath );
				nErr = ParseFile( myFilePath );
			}
		}
		catch ( IOException ioe )
		{
			_tr.error("IOException on getCanonicalpath");
			_tr.exception( ioe );
			nErr = 1;
		}
		catch ( Exception ex )
		{
			_tr.error( "WbemCollectorParser.loadXML()-- " + 
					   ex.getMessage() + " while loading file" );
			_tr.exception( ex );
			nErr = 1;
		}
					
	
		// A parse failure returns 3, with files from i onward reported uncollected.
		if ( nErr != 0 )
		{
			_tr.severe("Error with the parser. Collection not possible");
			
			addUncollectedFrom( arAttribs, i );

			return 3;
		}
		else
		{
			_tr.warning("Start collection: device=" + mro.getCimCSPath() + "(" + mro.getNodeGUID().getKey() + "); file=" + sFilename);
			try
			{
				DoCollection();
			}
			catch( DCException e )
			{
				_tr.fine("Error: Filling arUncollected after collection started and failed");
				_tr.fine("Error: Collection failed on " + arAttribs[i]);
				
				// A failure at file i marks file i and every later file uncollected; files before
				// i were collected and stay off the list.
				addUncollectedFrom( arAttribs, i );
				_tr.error( "DCException thrown by DoCollection -- " + e.getMessage() );
				_tr.fine(e.TraceBack() );
				asErrorMessages = e.getErrors();
				return e.getErrCode();
			}
			_tr.warning("Stop collection: device=" + mro.getCimCSPath() + "(" + mro.getNodeGUID().getKey() + "); file=" + sFilename);

		}
	}
	return nErr;
}

/**
 * Puts file i and every later file of the run on the uncollected list.
 */
private void addUncollectedFrom( String[] arAttribs, int i )
{
	for ( int j = i; j < nNumOfAttribs; j++ )
		arUncollected.add( arAttribs[j] );
}

/**
 * This method should perform any cleanup required at the end of the
 * collection, such as closing any database or network connections.
 * <br/>
 * @see com.hp.mx.core.tools.datacollection.collectors.Collector#cleanUp()
 */
public void cleanUp()
{
	// Clearing the field makes repeated calls harmless; only the first call disconnects.
	if ( wbemConnect != null )
	{
		wbemConnect.disconnect();
		wbemConnect = null;
	}
}

/**
 * Return the list of dc items that were not collected by this Collector.
 * <br/>
 * @return Collection Items that were not collected.
 * @see com.hp.mx.core.tools.datacollection.collectors.Collector#getUncollectedList()
 */
public Collection getUncollectedList()
{
	// Relies on performCollection having run, since _tr and arUncollected are created there.
	_tr.fine( "getUncollectedlist called." );
	
	if ( arUncollected.isEmpty() == true )
	{
		_tr.fine ( "arUncollected is empty" );
	}
	else
	{
		_tr.fine( "arUncollected contains:" );
		for( int ii = 0; ii < arUncollected.size(); ii++ )
			_tr.fine( " " + arUncollected.get(ii) );
	}
	
	return arUncollected;
}

/**
 * Not used by this Collector; does nothing.
 * <br/>
 * @param prof DottedProfile of Device being collected.
 * <br/>
 * @see com.hp.mx.core.tools.datacollection.collectors.Collector#determinePlatform(String)
 */
public void determinePlatform( String prof )
	throws CollectorException 
{
}

/**
	* This method handles the parsing of the xml file that contains the collection request
	* @param sXmlFile The filename of the xml file which is to be parsed.
*/
private int ParseFile( String sXmlFile )
{
	_tr.finest( "Creating the WbemParser" );
	WbemParser 	wp 			= new WbemParser();
	
	_tr.finest( "Parsing the file " + sXmlFile );
	// The parsed collection is kept in wc for the DoCollection call that follows.
	wc = wp.parse ( sXmlFile );
	
	return wc.getError();
}

/**
	* This method handles the creation of the CIMClient.
	@throws DCException if there is an error in CIMClient creation
	*/	
private void CreateCIMClient() throws DCException
{
	MxWBEMUtils wbemUtil = new MxWBEMUtils();
	wbemConnect = new MxWBEMConnect();
	MxNode curNode = ccIn.getDev(); 
	boolean isConnectionOkay = wbemUtil.connectToCIMOMByMRO(curNode,mro, wbemConnect,true);
	_tr.fine( "Testing the cimClient connection, return =  " + isConnectionOkay );
	if(isConnectionOkay)
	{
		cClient = wbemConnect.getConnectHandle();
		// Set the CIMClient timeout from the global setting
		try
		{
			// The setting is in milliseconds, with the field's 300000 as its default.
			nTimeout = GlobalSettings.getPropertyAsInt( "WBEM_Data_Collection_Timeout", 300000);
		  _tr.fine( "Setting the CIMClient timeout to " + nTimeout + "milliseconds" );
			cClient.setTimeout( nTimeout );
		  _tr.finest( "Test the CIMClient" );
		  // A cheap enumeration proves the handle works before collection starts; its CIM error
		  // IDs are mapped to message keys below.
		  cClient.enumerateClassNames( new CIMObjectPath( "CIM_ComputerSystem"), false );
		  return;
		}
		catch ( CIMException ce )
		{
			_tr.error( "Exception creating CIMClient. ID = " + ce.getID() + " Msg = " + ce.getMessage() );
			_tr.exception( ce );
			// Slot 0 holds the message key and slot 1 the CIM error ID, which getMessageIDs passes
			// on after the leading key.
			String[] saErrors = new String[2];
			String sException = ce.getID();
			if ( sException.equals("CIMCLIENT_ERR_CONNECTION_FAILED"))
			{
				saErrors[0] = "detachedDc.NoResponse";
			}
			else if ( sException.equals("CIM_ERR_ACCESS_DENIED"))
			{
				saErrors[0] = "detachedDc.AccessDenied";
			}
			else if ( sException.equals( "CIM_ERR_FAILED" ))
			{
				saErrors[0] = "detachedDc.CimError";
			}
			else
			{
				saErrors[0] = "detachedDc.CimErrorDirect";  // perhaps must have arg
			}
			saErrors[1] = sException;
			throw new DCException( 5, "WbemDispatcher", "CreateCIMClient", ce.toString(), ce, saErrors );
		}
	}
	else
	{
		
		// Negative codes from the connect helper are mapped to message keys; most map to
		// NoResponse, and only -1 and -7 have their own keys.
		int err = wbemConnect.getWBEMErrorCode();
		String[] saErrors = new String[2];
		// No exception exists on this path, so slot 1 carries a single space instead of an error
		// ID.
		String sException = " ";
		_tr.fine("There was a problem with the connection");
		if(err == -1)
		{
		  saErrors[0] = "detachedDc.AccessDenied";
		}
		else if(err == -2 )
		{
		  saErrors[0] = "detachedDc.NoResponse";
		  _tr.panic( "CIMCLIENT Error - Conection failed");  
		}
		else if (err == -3 )
		{
		  saErrors[0] = "detachedDc.NoResponse";
		  _tr.panic( "CIMCLIENT Error - Timed out");  
		}
		else if (err == -4)
		{
		  saErrors[0] = "detachedDc.NoResponse";
		  _tr.panic( "CIMCLIENT Error - SSL Handshake failed");  
		}
		else if (err == -5 )
		{
		  saErrors[0] = "detachedDc.NoResponse";
		  _tr.panic( "CIMCLIENT Error - HTTP error"); 
		}
		else if ( err == -6 )
		{
		  saErrors[0] = "detachedDc.NoResponse";
		  _tr.panic( "CIM Error - SSL-NONSSL"); 
		}
		else if ( err == -7 )
		{
		  saErrors[0] = "detachedDc.CertificateProblem";
		}
		else if ( err == -8 )
		{
		  saErrors[0] = "detachedDc.NoResponse";
		  _tr.panic( "CIMCLIENT Error - Invalid Namespace"); 
		}
		else if ( err == -90 )
		{
		  saErrors[0] = "detachedDc.NoResponse";
		  _tr.panic( "CIMCLIENT Error - Others"); 
		}
		else if ( err == -91 )
		{
		  saErrors[0] = "detachedDc.NoResponse";
		  _tr.panic( "Error - WBEM NONSSL not allowed");
		}
		else if ( err == -92 )
		{
		  saErrors[0] = "detachedDc.NoResponse";
		  _tr.panic( "Error - WBEM required field is null"); 
		}
		else
		{
		  saErrors[0] = "detachedDc.CimError";
		  _tr.panic( "Unknown error - not covered"); 
		}
		_tr.fine("Error is " + saErrors[0]);
		saErrors[1] = sException;
		throw new DCException( 5, "WbemDispatcher", "CreateCIMClient", "ce not Avaialable", null, saErrors );
	}
}

/** 
	* This method handles the creation of the coPath object from sCIMObjectPath
	* and the namespace of the MRO.
	@throws DCException if there is an error in parse	
*/	
private void CreateCIMObjectPath() throws DCException
{
	_tr.finest( "coPath = " + sCIMObjectPath );
	// Create the CIMObjectPath
	coPath = new CIMObjectPath();
	try
	{
		coPath.parse( sCIMObjectPath );
	}
	catch ( CIMException ce )
	{	  
		_tr.error( "Exception on CIMObjectPath.parse" );
		_tr.exception( ce );
		throw new DCException( 3, "WbemDispatcher", "CreateCIMObjectPath", "Error in parse(" + sCIMObjectPath + ")", null );
	}
	_tr.fine ("namespace=" +  mro.getNameSpace()); // namespace taken from the mro
	coPath.setNameSpace( mro.getNameSpace() );
	_tr.finest( "real coPath = " + coPath.toString() );
}

/** 
	* This method creates a WbemHarvester for the parsed collection and collects
	* from the device using the CIMClient and the object path.
	@throws DCException if the collection fails
*/
public void DoCollection() throws DCException
{
	// A new consumer and harvester are made for each file, so no state carries over between files.
	wConsumer = new WbemPersistenceConsumer();
	
	_tr.finest( "Creating the WbemHarvester" );
	wce 	= new WbemHarvester( wc, wConsumer );
	
	long lMxNodeLuid = mro.getNodeGUID().getKey();
	long lSnapShotId = ccIn.getSnapShotId();

	try
	{
		_tr.finest( "Starting collection." );
	
		wce.collectFromDevice ( cClient, coPath, lMxNodeLuid, lSnapShotId, _tr, ccIn.getDevName(),ccIn.getDcController(), 1);
	}
	catch( DCException dce )
	{
		int nRealErrCode = dce.getErrCode();
		// Codes not listed in the switch, and 38, collapse to 3; 39 is reported as 5.
		int nReturnErrCode = 3;

		switch( nRealErrCode )
		{
			case 1:
			nReturnErrCode = 1;
			break;

			case 4:
			nReturnErrCode = 4;
			break;

			case 5:
			case 39:
			nReturnErrCode = 5;
			break;
			
			case 38 :
				nReturnErrCode = 3;
				break;
		}			
		// perhaps a valid return code
		_tr.finest( "valid DCException" );
		String[] theError = dce.getErrors();
		if ( theError != null )
		{
			_tr.finest( "The error is: " + theError[0] );
		}
		_tr.exception( dce );

		// The original exception is kept as the cause, and its message keys are carried forward so
		// the dispatcher can expose them.
		throw( new DCException( nReturnErrCode, "WbemDispatcher", "DoCollection", "Error in collectFromDevice", dce, dce.getErrors() ));
	}
	catch ( Exception e )
	{
		// unexpected exception.
		wce.cleanup();
		_tr.exception( e );
		// An unexpected failure carries no message keys, so asErrorMessages becomes null and
		// getMessageIDs returns null.
		throw( new DCException( 3, "WbemDispatcher", "DoCollection", e.getMessage(), null ));
	}
}

public CollectorControls getCcIn()
{
	return ccIn;
}

public List getMessageIDs() 
{
	if ( asErrorMessages == null)
		return null;
	List listReturn = new ArrayList();
	// The list always starts with the SMI key, followed by the keys of the failure; it is null
	// when no keyed failure was recorded.
	listReturn.add( "detachedDc.SMI" );
	for ( int i = 0; i < asErrorMessages.length; i++ )
	{
		listReturn.add( asErrorMessages[i] );
	}
	return listReturn;
}

}
