package com.hp.storage.dc;

import com.hp.mx.core.tools.datacollection.rmi.DcController;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.wbemutil.CIMUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;
import org.snia.wbem.client.CIMOMHandle;

/**
 * I navigate CIM associations to capture management data
 */
public class WbemHarvester {

	// reference string to identify class
	private static final String sVersion = "01.00.018";
    private static final String CLASSNAME = "WbemHarvester"; //$NON-NLS-1$
	
	/**
	 * These fields are overwritten on each collectFromDevice call, so one harvester serves one
	 * device walk at a time. _nNode and the two timing stacks carry over from one call to the
	 * next.
	 */
	protected CIMOMHandle _cClient = null;
	protected CIMObjectPath _pStartObject;
	
	
	protected WbemCollection _wControl;				// class descriptor
	protected WbemConsumer _wConsumer;				// managed object mapper for node data
	protected String _sDevName;								// device name for this traverser
	protected DcController _dcCtlr;							// the data collection controller
	protected WbemConsumer _wConsumer_ForSnapshotData = null;		// managed object mapper for [snapshot] data
	
	private int _method = 1;	// 1 = referenceNames(), 2 = references()/associators(), 3 and 4 = trace only

	private int _nNode = 0;
	/**
	 * Shared by all instances and created only by the first construction.
	 */
	private static DebugSubsystem _trace = null;
	private WbemTrace _tr  = null;			// indent monitor, et al


	/**
	 * 
	 * @param wControl
	 * @param wCons
	 */
	public WbemHarvester( WbemCollection wControl, WbemConsumer wCons ){
		
		_wControl = wControl;
		_wConsumer = wCons;

		if (_trace == null)
			_trace = DebugOutput.getDebugSubsystem("DcStorageWAE", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Logged at warning level, so the version appears whenever warnings are traced, once per
		// construction.
		_trace.warning(CLASSNAME + "() version " + sVersion); //$NON-NLS-1$
		
	}
	
	/**
	 * I browse a device
	 * (i.e. the subtree of objects associated with one root [usually a ComputerSystem object] )
	 *
	 * @param cClient	the connection to the device
	 * @param pStartObject		The CIM object starting the browse
	 * @param nMxNodeLUID		The LUID of the node whose config is used to collect data
	 * @param nSnapshotLUID		The LUID of the snapshot we're collecting data for (-1 if not a snapshot)
	 * @param tr	In interface for trace output
         @param sDevName	The device name being browsed
         @param dcCtlr	The data collection controller
         @param nMethod which method to use; 1=referenceNames(), 2=references()/associators(), 3 and 4 trace only
	 * @throws DCException
	 */
	public void collectFromDevice(CIMClient cClient, CIMObjectPath pStartObject, long nMxNodeLUID,
			long nSnapshotLUID, WbemTrace tr, String sDevName, DcController dcCtlr, int nMethod ) 
		throws DCException {
		// Order of the walk: fetch the start instance, give the trace object to the consumers,
		// startNavigation, run every first-level traversal at depth 1, then stopNavigation. Every
		// consumer call is repeated on the snapshot consumer when one exists. An nMethod outside 1
		// to 4 runs no traversals but still starts and stops navigation.
		final String METHOD = "collectFromDevice()"; //$NON-NLS-1$
		String errMsg = ""; //$NON-NLS-1$
		_cClient = cClient;	
		_pStartObject = pStartObject;
		_sDevName = sDevName;
		_dcCtlr = dcCtlr;
		_method = nMethod;
		
		CIMInstance oStartObject = null;
		_tr = tr;
		// A snapshot LUID of -1 means no snapshot, and only then is the second consumer left null.
		if( nSnapshotLUID != -1 ) {
			// if this collection of data is for a snapshot, then create a "persistence" consumer ... 
			_wConsumer_ForSnapshotData = new WbemPersistenceConsumer();
		} else {
			// consumer not enabled
			_wConsumer_ForSnapshotData = null;
		}

		// stringObject on a path does its own getInstance, and a failure there only yields an
		// empty trace line.
		_tr.fine("start=" + stringObject( _pStartObject, _wControl.asClassPropList, 0 ) ); //$NON-NLS-1$
		// Error mapping for the start object: access denied gives code 39, every other CIM error
		// gives code 5. Not found keeps code 5 but swaps the message key to detachedDc.NoDevice.
		// asErrors[1] always carries the CIM error ID.
		try {
			// get data object
			oStartObject = _cClient.getInstance( pStartObject, false, false, false, _wControl.getClassPropList() );
		} catch( CIMException ce ) {
			String sErr = "CIMException on getInstance() of start object: "+ce.getMessage(); //$NON-NLS-1$
			_tr.panic( sErr );
			_tr.exception( ce );
			String [] asErrors = new String[] { "detachedDc.CimError", ce.getID()}; //$NON-NLS-1$
			int nErrorCode;
			
			if( ce.getID().equals( "CIM_ERR_ACCESS_DENIED" ) ) //$NON-NLS-1$
				nErrorCode = 39;
			else
				nErrorCode = 5;
			if( ce.getID().equals("CIM_ERR_NOT_FOUND") ) //$NON-NLS-1$
				asErrors[0] = "detachedDc.NoDevice"; //$NON-NLS-1$
			throw new DCException( nErrorCode, getClass().getName(), "collectFromDevice", sErr, ce, asErrors ); //$NON-NLS-1$
		}
		
		// set a trace object in the consumers, so they can emit tracing info
		_wConsumer.setTraceObject( _tr );
		if( null != _wConsumer_ForSnapshotData )
			_wConsumer_ForSnapshotData.setTraceObject( _tr );
		
		// Trace objects are set before startNavigation, so the consumers can trace from their
		// first call. The primary consumer always gets -1 as snapshot LUID; only the snapshot
		// consumer gets nSnapshotLUID.
		try {
			// navigate the node
			_wConsumer.startNavigation( _wControl, pStartObject, oStartObject, nMxNodeLUID, -1 );
			if( null != _wConsumer_ForSnapshotData )
				_wConsumer_ForSnapshotData.startNavigation( _wControl, pStartObject, oStartObject, 
				nMxNodeLUID, nSnapshotLUID );
			
			// Counted once per successful startNavigation and never reset, so a reused harvester
			// reports a running total in the Done line.
			++_nNode;	// count node under trav
		} catch (DCException dce) {
			errMsg = "DCException calling startNavigation: " + dce.getText(); //$NON-NLS-1$
			_tr.error(CLASSNAME + "::" + METHOD + " " + errMsg); //$NON-NLS-1$ //$NON-NLS-2$
			throw dce;
		}

		// kick off the first-level traversals explicitly
	
		long lStartTime = (new Date()).getTime();
		// Parent accumulator for the first-level traversals; each top-level stopPerfTrace adds its
		// gross time to it. Without this push the first top-level stopPerfTrace would pop an empty
		// stack. The start time is taken after startNavigation, so that call is outside the
		// measured time.
		_stackElapsedTime.push( new Long( 0 ) );
		int n = _wControl.awtTraversals.length;
		for( int i = 0; i < n; i++ ) {
			switch (_method) {
			case 1:
				// First-level traversals start from the input class name. One level down, each
				// destination's traversal class name becomes the start name.
				associate(_pStartObject, _wControl.getInputClass(), _wControl.awtTraversals[i], 1);
				break;
			case 2:
				associate2(_pStartObject, _wControl.getInputClass(), _wControl.awtTraversals[i], 1);
				break;
			case 3:
				associate3(_pStartObject, _wControl.getInputClass(), _wControl.awtTraversals[i], 1);
				break;
			case 4:
				associate4(_pStartObject, _wControl.getInputClass(), _wControl.awtTraversals[i], 1);
				break;
			default:
				break;
			}
		}
		
		
		try {
			// done with the node
			_wConsumer.stopNavigation(_wControl);
			if( null != _wConsumer_ForSnapshotData )
				_wConsumer_ForSnapshotData.stopNavigation(_wControl);
		} catch (DCException dce) {
			errMsg = "DCException calling stopNavigation. " + dce.getText(); //$NON-NLS-1$
			_tr.error(CLASSNAME + "::" + METHOD + " " + errMsg); //$NON-NLS-1$ //$NON-NLS-2$
			throw dce;
		}
		
		// Emit some timing info
		long lEndTime = (new Date()).getTime();
		// lower is the summed gross time of the first-level traversals, so net is the time spent
		// outside them. Example: gross 10000 ms with traversals totalling 9200 ms gives net 800
		// ms, shown as 0:00.800.
		long lower = ((Long)_stackElapsedTime.pop()).longValue();
		long gross = lEndTime - lStartTime;
		long net = gross - lower;
		_tr.finest( "Done("+_nNode+"): Gross Time: "+ //$NON-NLS-1$ //$NON-NLS-2$
				getElapsedTime( 0, gross ) + "; " + //$NON-NLS-1$
				"Net Time: " + //$NON-NLS-1$
				getElapsedTime( 0, net ) );

		
		
	}
	
	/**
	 * Free any resources, as on abort from the traverser.
	 */
	public void cleanup() {
		// clean up the managed object mapper(s)
		_wConsumer.abort();
		if( null != _wConsumer_ForSnapshotData )
			_wConsumer_ForSnapshotData.abort();
	}
	
	/**
	 * I recursively explore associations
	 *
	 * @param pObject object whose associations we will explore
	 * @param wt traversal definition
	 * @param nAssoc how deep in the recursion process we are (level of association)
	 * @throws DCException
	 */
	protected void associate( CIMObjectPath pObject, String sStartName, WbemTraversal wt, int nAssoc )
		throws DCException {
		// Method 1: association paths come from referenceNames and destination paths from
		// associatorNames, and each is then read with getInstance. The two lists are paired by
		// position, so the code relies on the server returning them in the same order.
		// Associations are read only when the traversal lists association properties; otherwise
		// map receives a null association.
		final String METHOD = "associate()"; //$NON-NLS-1$
		String errMsg = ""; //$NON-NLS-1$
		Enumeration eAssoc = null;

		try {
			// startTraversal runs before startPerfTrace, so a consumer failure here leaves the
			// timing stacks untouched.
			_wConsumer.startTraversal( sStartName, pObject, wt, nAssoc );
			if( null != _wConsumer_ForSnapshotData )
				_wConsumer_ForSnapshotData.startTraversal( sStartName, pObject, wt, nAssoc );
		} catch (DCException dce) {
			errMsg = "DCException calling startTraversal(). " + dce.getText(); //$NON-NLS-1$
			_tr.error(CLASSNAME + "::" + METHOD + " " + errMsg); //$NON-NLS-1$ //$NON-NLS-2$
			throw dce;
		}

		// Every startPerfTrace must be matched by exactly one stopPerfTrace, because both timing
		// stacks are popped by position.
		startPerfTrace( sStartName, wt, 4*nAssoc );

		// note that I don't enumerate the destination class directly, because
		// I need to manage the instance records for the two objects and the
		// association object, whose properties I may want to record

		// get the association objects
		int nCount = 0;
		if( wt.asAssocPropList != null && wt.asAssocPropList.length > 0 ) {
			try {
				// A failure here is only traced. eAssoc stays null and the walk goes on without
				// association data.
				eAssoc = _cClient.referenceNames( pObject, wt.getAssocName(), wt.getThisRole() );
				if( !eAssoc.hasMoreElements() )
					_tr.fine( "**  NO " + wt.getAssocName() + " association found" ); //$NON-NLS-1$ //$NON-NLS-2$
			} catch( CIMException ce ) {
				_tr.error( "** Exception enumerating association " + wt.getAssocName() ); //$NON-NLS-1$
				_tr.exception( ce );
			}
		}
		
		// get the destination objects
		if( wt.sClassName == null ) {
			// NULL CALLER:
			// There is no destination class; just show the associations objects
			if( null != eAssoc ) {
				// With no destination class, each association is reported and mapped alone, with a
				// null destination. An association that has vanished (not found) is skipped and
				// not counted. Any other error aborts both consumers and ends the whole
				// collection.
				while( eAssoc.hasMoreElements() ) {
					CIMInstance oAssoc = null;
					CIMObjectPath pAssoc = (CIMObjectPath)eAssoc.nextElement();
					try {
						oAssoc = _cClient.getInstance( pAssoc, false, false, false, wt.getAssocPropList() );
					} catch( CIMException ce ) {
						String sErr = "** Exception on getInstance() of association " + wt.getAssocName() + ": " + ce.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
						_tr.error( sErr );
						_tr.exception( ce );
						String sId = ce.getID();
						if( sId.equals("CIM_ERR_NOT_FOUND") ) //$NON-NLS-1$
							continue;	// skip it
						else {
							// Serious error ...
							_tr.panic( sErr );
							_wConsumer.abort();
							if( null != _wConsumer_ForSnapshotData )
								_wConsumer_ForSnapshotData.abort();
							String [] asErrors = new String[] { "detachedDc.CimError", ce.getID()}; //$NON-NLS-1$
							int nErrorCode = 3;
							// A connection failure maps to code 5, every other CIM error here to
							// code 3.
							if( sId.equals("CIMCLIENT_ERR_CONNECTION_FAILED") ) //$NON-NLS-1$
								nErrorCode = 5;
							throw new DCException( nErrorCode, getClass().getName(), "associate", sErr, ce, asErrors ); //$NON-NLS-1$
						}
					}
					++nCount;
					// 4*nAssoc - 2 puts association lines two spaces left of their destination; at
					// depth 1 that is 2 spaces against 4.
					_tr.fine( stringObject( oAssoc, wt.getAssocPropList(), 4*nAssoc - 2 ) );	// adjust indent to line up with the traversal report
					
					try {
						_wConsumer.map(oAssoc, null, sStartName, wt, nAssoc);
						if( null != _wConsumer_ForSnapshotData )
							_wConsumer_ForSnapshotData.map(oAssoc, null, sStartName, wt, nAssoc);
					} catch (DCException dce) {
						errMsg = "DCException calling map()."; //$NON-NLS-1$
						_tr.error(CLASSNAME + "::" + METHOD + " " + errMsg); //$NON-NLS-1$ //$NON-NLS-2$
						throw dce;
					}
				
					
				}	// loop looking at associations
			}
			
	    } else {
	    	// look at destination objects
	    	
			CIMObjectPath pDestObject = null;		// at this level only
			Enumeration eDestObject = null;
			try {
				// A failure is only traced. eDestObject stays null, so this level yields no
				// objects, but the consumer still sees the start and stop of the traversal.
				eDestObject = CIMUtil.associatorNames(_cClient,	pObject, wt.sAssocName,
						wt.sClassName, wt.sThisRole, wt.sThatRole);
			} catch (CIMException ce) {
				_tr.error("** CIMException enumerating association " + //$NON-NLS-1$
						wt.getAssocName() + " to object " + wt.getClassName() ); //$NON-NLS-1$
				_tr.exception( ce );
			}
			if( eDestObject != null ) {
				if( !eDestObject.hasMoreElements() )
					_tr.fine( "** NO " + wt.sClassName + " found" ); //$NON-NLS-1$ //$NON-NLS-2$
				while( eDestObject.hasMoreElements() ) {
					CIMInstance oDestObject = null;		// at this level only
					pDestObject = (CIMObjectPath) eDestObject.nextElement();
					try {
						oDestObject = _cClient.getInstance( pDestObject, false, false, false, wt.asClassPropList );
					} catch( CIMException ce ) {
						String sErr = "** Exception on getInstance() association " + wt.getAssocName() + " to object " + wt.getClassName() + ": " + ce.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						_tr.error( sErr );
						_tr.exception( ce );
						String sId = ce.getID();
						// When a destination has vanished, its association entry is consumed too,
						// so the remaining destinations stay paired with their own associations.
						if( sId.equals("CIM_ERR_NOT_FOUND") ) { //$NON-NLS-1$
							// try to advance the assoc instance list to maintain sync
							if( null != eAssoc )
								if( eAssoc.hasMoreElements() )
									eAssoc.nextElement();	// read through
							continue;	// skip it
						} else {
							// serious error ...
							_tr.panic( sErr );
							_wConsumer.abort();
							if( null != _wConsumer_ForSnapshotData )
								_wConsumer_ForSnapshotData.abort();
							String [] asErrors = new String[] { "detachedDc.CimError", ce.getID() }; //$NON-NLS-1$
							int nErrorCode = 3;
							if( sId.equals("CIMCLIENT_ERR_CONNECTION_FAILED") ) //$NON-NLS-1$
								nErrorCode = 5;
							throw new DCException( nErrorCode, getClass().getName(), "associate", sErr + ":" + ce.getMessage(), ce, asErrors ); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
						
					// now do an getInstance() on the association object; if it exists, get data from it
					CIMInstance oAssoc = null;
					// No association list was requested, so map gets a null association.
					if( null == eAssoc ) {
						oAssoc = null;
					} else if( !eAssoc.hasMoreElements() ) {
						_tr.error("** PROBLEM: association, class count don't match"); //$NON-NLS-1$
						// Ends this level early. The end-of-level trace, the cancellation checks
						// and stopTraversal below still run.
						break;	// bad report
					} else {
						// there is an association object ...
						CIMObjectPath pAssoc = (CIMObjectPath)eAssoc.nextElement();
						try {
							// Unlike the destination read, any failure here aborts the collection,
							// including not found.
							oAssoc = _cClient.getInstance( pAssoc, false, false, false, wt.getAssocPropList() );
						} catch( CIMException ce ) {
							String sErr = "** Exception doing getInstance on path " + pAssoc + ": " +ce.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
							_tr.panic( sErr );
							_tr.exception( ce );
							_wConsumer.abort();
							if( null != _wConsumer_ForSnapshotData )
								_wConsumer_ForSnapshotData.abort();
							String [] asErrors = new String[] { "detachedDc.CimError", ce.getID()}; //$NON-NLS-1$
							int nErrorCode = 3;
							if( ce.getID().equals("CIMCLIENT_ERR_CONNECTION_FAILED") ) //$NON-NLS-1$
								nErrorCode = 5;
							throw new DCException( nErrorCode, getClass().getName(), "associate", sErr, ce, asErrors ); //$NON-NLS-1$
						}
						if( oAssoc != null ) {
							_tr.fine( stringObject( oAssoc, wt.getAssocPropList(), 4*nAssoc - 2 ) );	// adjust indent to line up with the traversal report
						}
					}	// get props from assoc object
						
					// Counted only after both the destination and its association were read.
					++nCount;
					_tr.fine( stringObject( oDestObject, wt.asClassPropList, 4*nAssoc ) );
					try {
						_wConsumer.map(oAssoc, oDestObject, sStartName, wt, nAssoc);
						if( null != _wConsumer_ForSnapshotData )
							_wConsumer_ForSnapshotData.map(oAssoc, oDestObject, sStartName, wt, nAssoc);
					} catch (DCException dce) {
						errMsg = "DCException calling map()."; //$NON-NLS-1$
						_tr.error(CLASSNAME + "::" + METHOD + " " + errMsg); //$NON-NLS-1$ //$NON-NLS-2$
						throw dce;
					}
					
					// go recursive ...
					int n = 0;
					// Depth-first: every dependent traversal of this destination runs to
					// completion before the next destination is read. Each runs at depth + 1, with
					// this traversal's class name as start name.
					if( wt.awtDependents != null) {
						n = wt.awtDependents.length;
					}
					for( int i = 0; i < n; i++ )
						associate( pDestObject, wt.getClassName(), wt.awtDependents[i], nAssoc+1 );
					
				}	// loop over the one level of objects
				
			}	// if there were objects to enumerate ...
			
		}	// get and process destination class
		
		// nCount holds the objects mapped at this level only, not those in deeper levels.
		stopPerfTrace( sStartName, wt, 4*nAssoc, nCount );


		// check whether the DC has been abandoned, used by the DCController to stop collecting data
		if( _dcCtlr != null && _dcCtlr.isDcAbandonned( _sDevName ) ) {
			// Abort 
			_wConsumer.abort();
			if( null != _wConsumer_ForSnapshotData )
				_wConsumer_ForSnapshotData.abort();

			// These checks run after each traversal at every depth, innermost first, so a
			// cancellation takes effect when the current traversal ends. Both consumers are
			// aborted before the throw, and stopTraversal is not called. Cancellation uses code 1
			// and node deletion uses code 4. Only method 1 makes these checks.
			String sErr = "Storage Data Collection for " +_sDevName+ " cancelled.";
			_tr.error( sErr );
			throw new DCException( 1, getClass().getName(), "associate", sErr, null );
		}

		// Also make a check if the node has been deleted earlier on, if so, no point to collect data
		if( _dcCtlr != null && _dcCtlr.isNodeDeleted( _sDevName ) ) {
			// Abort 
			_wConsumer.abort();
			if( null != _wConsumer_ForSnapshotData )
				_wConsumer_ForSnapshotData.abort();

			String sErr = "Storage Data Collection for " +_sDevName+ " aborted - device deleted.";
			_tr.error( sErr );
			throw new DCException( 4, getClass().getName(), "associate", sErr, null );
		}
		
		
		// report to the consumer
		try {
			_wConsumer.stopTraversal( sStartName, wt, nAssoc );
			if( null != _wConsumer_ForSnapshotData )
				_wConsumer_ForSnapshotData.stopTraversal( sStartName, wt, nAssoc );
		} catch (DCException dce) {
			errMsg = "DCException calling stopTraversal()."; //$NON-NLS-1$
			_tr.error(CLASSNAME + "::" + METHOD + " " + errMsg); //$NON-NLS-1$ //$NON-NLS-2$
			throw dce;
		}
		
	}	// associate() [method 1: use referenceNames()]

	/**
	 * I recursively explore associations using method 2 -- the associators() method.
	 *
     * @param pObject object whose associations we will explore
     * @param wt traversal definition
     * @param nAssoc how deep in the recursion process we are (level of association)
	 * @throws DCException
	 */
	protected void associate2( CIMObjectPath pObject, String sStartName, WbemTraversal wt, int nAssoc )
		throws DCException {
		// Method 2: references and associators return whole instances, so no per-object
		// getInstance is needed. Associations are again paired with destinations by position.
		// Surplus associations are ignored, and a destination without one is mapped with a null
		// association. There is no cancellation or deletion check here.
		final String METHOD = "associate2()"; //$NON-NLS-1$
		String errMsg = ""; //$NON-NLS-1$
		CIMInstance oAssoc;

		try {
			_wConsumer.startTraversal( sStartName, pObject, wt, nAssoc );
			if( null != _wConsumer_ForSnapshotData )
				_wConsumer_ForSnapshotData.startTraversal( sStartName, pObject, wt, nAssoc );
		} catch (DCException dce) {
			errMsg = "DCException calling stopNavigation(). " + dce.getText(); //$NON-NLS-1$
			_tr.error(CLASSNAME + "::" + METHOD + " " + errMsg); //$NON-NLS-1$ //$NON-NLS-2$
			throw dce;
		}

		startPerfTrace( sStartName, wt, 4*nAssoc );

		// note that I don't enumerate the destination class directly, because
		// I need to manage the instance records for the two objects and the
		// association object, whose properties I may want to record
		Enumeration eAssoc = null;
		
		// get the association objects
		int nCount = 0;
		if( wt.asAssocPropList != null && wt.asAssocPropList.length > 0 ) {
			try {
				eAssoc = _cClient.references(
						pObject,
						wt.getAssocName(), wt.getThisRole(), 
						false, false,	// as instances
						wt.getAssocPropList() );
				if( eAssoc == null || !eAssoc.hasMoreElements() )
					_tr.fine( "**  NO " + wt.getAssocName() + " association found" ); //$NON-NLS-1$ //$NON-NLS-2$
			} catch( CIMException ce ) {
				String sErr = "**  Exception enumerating association " + wt.getAssocName(); //$NON-NLS-1$
				_tr.error( sErr );
				_tr.exception( ce );
			}
		}
		
		// get the destination objects
		if( wt.sClassName == null ) {
			// NULL CALLER:
			// There is no destination class; just show the associations objects
			if( null != eAssoc ) {
				while( eAssoc.hasMoreElements() ) {
					++nCount;
					oAssoc = (CIMInstance)eAssoc.nextElement();
					try {
						_wConsumer.map(oAssoc, null, sStartName, wt, nAssoc );
						if( null != _wConsumer_ForSnapshotData )
							_wConsumer_ForSnapshotData.map(oAssoc, null, sStartName, wt, nAssoc );
					} catch (DCException dce) {
						errMsg = " DCException calling map()."; //$NON-NLS-1$
						_tr.error(CLASSNAME + "::" + METHOD + errMsg); //$NON-NLS-1$
						throw dce;
					}
					_tr.fine( stringObject( oAssoc, wt.getAssocPropList(), 4*nAssoc - 2 ) );	// adjust indent to line up with the traversal report
				}	// loop looking at associations
			} // else no associations to examine
	    } else {
	    	// look at destination objects
	    	
			CIMObjectPath pDestObject = null;		// at this level only
			Enumeration theEnum = null;
			try {
				// A failure is traced and leaves theEnum null, so the loop below does nothing.
				theEnum = _cClient.associators( pObject, wt.sAssocName, wt.sClassName, 
							wt.sThisRole, wt.sThatRole,
							false, false,
							wt.asClassPropList );
				if( !theEnum.hasMoreElements() )
					_tr.fine( "** NO " + wt.sClassName + " found" ); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (CIMException e) {
				_tr.error( "** Exception enumerating association " + wt.sAssocName + " to object " + wt.sClassName ); //$NON-NLS-1$ //$NON-NLS-2$
				_tr.exception( e );
			}

			while( theEnum != null && theEnum.hasMoreElements() ) {
				CIMInstance oDestObject = null;		// at this level only
				oDestObject = (CIMInstance) theEnum.nextElement();
				oAssoc = null;
				if( eAssoc != null && eAssoc.hasMoreElements() ) {
					oAssoc = (CIMInstance)eAssoc.nextElement();	// if it exists
					_tr.fine( stringObject( oAssoc, wt.getAssocPropList(), 4*nAssoc - 2 ) );	// adjust indent to line up with the traversal report
				}
					
				try {
					_wConsumer.map(oAssoc, oDestObject, sStartName, wt, nAssoc);
					if( null != _wConsumer_ForSnapshotData )
						_wConsumer_ForSnapshotData.map(oAssoc, oDestObject, sStartName, wt, nAssoc);
				} catch (DCException dce) {
					errMsg = " DCException calling map()."; //$NON-NLS-1$
					_tr.error(CLASSNAME + "::" + METHOD + errMsg); //$NON-NLS-1$
					throw dce;
				}
				
				_tr.fine( stringObject( oDestObject, wt.asClassPropList, 4*nAssoc ) );	// adjust indent to line up with the traversal report
		
				// go recursive ...
				pDestObject = getPathFromObject( oDestObject, wt );
				// The path used for recursion is rebuilt from the instance's key properties, since
				// associators returns instances rather than paths.
				++nCount;
				int n = 0;
				if( wt.awtDependents != null ) {
					n = wt.awtDependents.length;
				}
				for( int i = 0; i < n; i++ )
					associate2( pDestObject, wt.getClassName(), wt.awtDependents[i], nAssoc+1 );
					
			}	// loop over the one level of objects
			
		}	// get and process destination class
		
		stopPerfTrace( sStartName, wt, 4*nAssoc, nCount );

		// report to the consumer
		try {
			_wConsumer.stopTraversal( sStartName, wt, nAssoc );
			if( null != _wConsumer_ForSnapshotData )
				_wConsumer_ForSnapshotData.stopTraversal( sStartName, wt, nAssoc );
		} catch (DCException dce) {
			errMsg = "DCException calling stopTraversal(). " + dce.getText();	//$NON-NLS-1$
			_tr.error(CLASSNAME + "::" + METHOD + " " + errMsg); //$NON-NLS-1$ //$NON-NLS-2$
			throw dce;
		}
		
		
	}	// associate2() [method 2: use associators()]

	
	/**
	 * Same as associate2(), but run without getting association data ...
	 *
     * @param pObject object whose associations we will explore
     * @param wt traversal definition
     * @param nAssoc how deep in the recursion process we are (level of association)
	 */
	protected void associate3( CIMObjectPath pObject, String sStartName, WbemTraversal wt, int nAssoc ) {

		// Trace-only walk: nothing reaches the consumers and no association data is read.
		// Destination paths come from associatorNames, and each is then read with getInstance.
		startPerfTrace( sStartName, wt, 4*nAssoc );

		// nCount stays 0 when there is no destination class.
		int nCount = 0;
		if( wt.asAssocPropList != null && wt.asAssocPropList.length > 0 ) {
		}
		
		// get the destination objects
		if( wt.sClassName == null ) {
	    	// no destination class
			stopPerfTrace( sStartName, wt, 4*nAssoc, nCount );
			// stopPerfTrace has already run, which keeps the timing stacks balanced on this early
			// return.
			return;
			
	    } else {
	    	// look at destination objects
	    	
			CIMObjectPath pDestObject = null;		// at this level only
			Enumeration theEnum = null;	// enumerator for associatorNames()
			try {
				theEnum = _cClient.associatorNames( pObject, wt.sAssocName, wt.sClassName, 
							wt.sThisRole, wt.sThatRole );
				// All instances are read before any is traced, so one failed getInstance drops
				// this whole level.
				Vector vObjects = new Vector();
				while( theEnum.hasMoreElements() ) {
					pDestObject = (CIMObjectPath) theEnum.nextElement();
					CIMInstance oDestObject = _cClient.getInstance( pDestObject, false, false, false, wt.asClassPropList );
					vObjects.add( oDestObject );
				}
				theEnum = vObjects.elements();
			} catch (CIMException e) {
				_tr.error( "** Exception enumerating association " + wt.sAssocName + " to object " + wt.sClassName ); //$NON-NLS-1$ //$NON-NLS-2$
				_tr.exception( e );
				theEnum = null;	// it may still be the enumeration of object paths
			}
			if( theEnum != null && !theEnum.hasMoreElements() )
				_tr.fine( "** NO " + wt.sClassName + " found" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			while( theEnum != null && theEnum.hasMoreElements() ) {
				CIMInstance oDestObject = null;		// at this level only
				oDestObject = (CIMInstance) theEnum.nextElement();
				
				_tr.fine( stringObject( oDestObject, wt.asClassPropList, 4*nAssoc ) );	// adjust indent to line up with the traversal report
		
				// go recursive ...
				pDestObject = getPathFromObject( oDestObject, wt );
				++nCount;
				int n = 0;
				if( wt.awtDependents != null ) {
					n = wt.awtDependents.length;
				}
				for( int i = 0; i < n; i++ )
					associate3( pDestObject, wt.getClassName(), wt.awtDependents[i], nAssoc+1 );
					
			}	// loop over the one level of objects
			
		}	// get and process destination class
		
		stopPerfTrace( sStartName, wt, 4*nAssoc, nCount );

		
		
	}	// associate3()

	
	/**
	 * Same as associate3(), but run without getting assoc. instances ...
	 *
     * @param pObject object whose associations we will explore
     * @param wt traversal definition
     * @param nAssoc how deep in the recursion process we are (level of association)
	 */
	protected void associate4( CIMObjectPath pObject, String sStartName, WbemTraversal wt, int nAssoc ) {

		// Trace-only walk like associate3, but associations are read with references and
		// destinations with associators. Nothing reaches the consumers.
		startPerfTrace( sStartName, wt, 4*nAssoc );

		Enumeration eAssoc = null;
		
		// get the association objects
		int nCount = 0;
		if( wt.asAssocPropList != null && wt.asAssocPropList.length > 0 ) {
			try {
				eAssoc = _cClient.references(
						pObject,
						wt.getAssocName(), wt.getThisRole(), 
						false, false,	// as instances
						wt.getAssocPropList() );
				if( !eAssoc.hasMoreElements() )
					_tr.fine( "**  NO " + wt.getAssocName() + " association found" ); //$NON-NLS-1$ //$NON-NLS-2$
			} catch( CIMException ce ) {
				_tr.error( "**  Exception enumerating association " + wt.getAssocName() ); //$NON-NLS-1$
				_tr.exception( ce );
			}
			if( null != eAssoc ) {
				while( eAssoc.hasMoreElements() ) {
					++nCount;
					CIMInstance oAssoc = (CIMInstance) eAssoc.nextElement();	// if it exists
					_tr.fine( stringObject( oAssoc, wt.getAssocPropList(), 4*nAssoc - 2 ) );	// adjust indent to line up with the traversal report
				}	// loop processing series of associations
			}
		}
		
		// get the destination objects
		if( wt.sClassName == null ) {
			// The end trace must still be emitted before returning, so the timing stacks stay
			// balanced.
			stopPerfTrace( sStartName, wt, 4*nAssoc, nCount ); 
	    	return;			// nothing more to do here
	    } else {
	    	// look at destination objects
	    	
			CIMObjectPath pDestObject = null;		// at this level only
			Enumeration eDestObject = null;
			try {
				eDestObject = _cClient.associators( pObject, wt.sAssocName, wt.sClassName, 
							wt.sThisRole, wt.sThatRole,
							false, false,
							wt.asClassPropList );
			} catch (CIMException e) {
				_tr.error( "** Exception enumerating association " + wt.sAssocName + " to object " + wt.sClassName ); //$NON-NLS-1$ //$NON-NLS-2$
				_tr.exception( e );
			}
			if( null != eDestObject ) {
				if( !eDestObject.hasMoreElements() )
					_tr.fine( "** NO " + wt.sClassName + " found" ); //$NON-NLS-1$ //$NON-NLS-2$
				else
					nCount = 0;		// reset count for next enumerator
				while( eDestObject.hasMoreElements() ) {
					CIMInstance oDestObject = null;		// at this level only
					oDestObject = (CIMInstance) eDestObject.nextElement();
				
					_tr.fine( stringObject( oDestObject, wt.asClassPropList, 4*nAssoc ) );	// adjust indent to line up with the traversal report
			
					// go recursive ...
					pDestObject = getPathFromObject( oDestObject, wt );
					++nCount;
					int n = 0;
					if( wt.awtDependents != null ) {
						n = wt.awtDependents.length;
					}
					for( int i = 0; i < n; i++ )
						associate4( pDestObject, wt.getClassName(), wt.awtDependents[i], nAssoc+1 );
					
				}	// loop over the one level of objects
			}	// else no destinations to process
			
		}	// get and process destination class
		
		stopPerfTrace( sStartName, wt, 4*nAssoc, nCount );


		
	}	// associate4()

	
	// ======================================== helper methods

	// for getting elapsed time reports ...
	private Stack _stackStartTime = new Stack();
	/**
	 * Each open traversal has one entry in each stack: its start time, and the summed gross time
	 * of its finished child traversals. The bottom accumulator is the one pushed in
	 * collectFromDevice.
	 */
	private Stack _stackElapsedTime = new Stack();

	/**
	 * print out some tracing data for the start of the traversal
	 *
	 * @param sStartObject starting waypoint name for this traversal
	 * @param wt traversal to report on
	 * @param nIndent indent level for the report
	 */
	private void startPerfTrace( final String sStartObject, WbemTraversal wt, int nIndent ) {
		// get timing data
		long lStartTime = (new Date()).getTime(); 
		// Pushes a start time and a zero child accumulator; stopPerfTrace pops both, so calls must
		// nest strictly.
		_stackStartTime.push( new Long( lStartTime ) );
		
		String sIndent = ""; //$NON-NLS-1$
		for( int j = 0; j < nIndent; j++ )
			sIndent += " "; //$NON-NLS-1$
		String sTraverseDescr = "[" + sStartObject + "]" + //$NON-NLS-1$ //$NON-NLS-2$
		"--" + wt.getAssocName() + "->" + //$NON-NLS-1$ //$NON-NLS-2$
		"[" + wt.getClassName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		_tr.finest( sIndent + "##Begin:" + sTraverseDescr ); //$NON-NLS-1$
		_stackElapsedTime.push( new Long( 0 ) );
		
	}

	/**
	 * print out some tracing data at the end of the traversal
	 *
	 * @param sStartObject starting waypoint name for this traversal
	 * @param wt traversal to report on
	 * @param nIndent indent level for the report
	 * @param nCount # objects traversed
	 */
	private void stopPerfTrace( final String sStartObject, WbemTraversal wt, int nIndent, int nCount ) {
		// Net time is gross minus the time of finished child traversals; gross is then added to
		// the parent's accumulator. Example: a traversal of 1500 ms whose children took 1200 ms
		// reports net 0:00.300 and adds 1500 to its parent.
		String sIndent = ""; //$NON-NLS-1$
		for( int j = 0; j < nIndent; j++ )
			sIndent += " "; //$NON-NLS-1$
		// return to parent, finish the trace
		String sTraverseDescr = "[" + sStartObject + "]" + //$NON-NLS-1$ //$NON-NLS-2$
		"--" + wt.getAssocName() + "->" + //$NON-NLS-1$ //$NON-NLS-2$
		"[" + wt.getClassName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		
		long lStopTime = (new Date()).getTime();
		long lStartTime = ((Long)_stackStartTime.pop()).longValue();
		long gross = lStopTime - lStartTime;
		long lower = ((Long)_stackElapsedTime.pop()).longValue();
		long net = gross - lower;
		
		_tr.finest(sIndent + "##" + "End:" + //$NON-NLS-1$ //$NON-NLS-2$
				sTraverseDescr + ": "  + nCount + " objects" ); //$NON-NLS-1$ //$NON-NLS-2$
		_tr.finest( sIndent + "##" + "  " + "Gross Time: " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				getElapsedTime( 0, gross ) + "; " + //$NON-NLS-1$
				"Net Time: " + //$NON-NLS-1$
				getElapsedTime( 0, net ) );
		// Per-object figures use integer division and are skipped when there are no objects, which
		// avoids dividing by zero.
		if( nCount > 0 )
			_tr.finest( sIndent + "##" + "  " + "Gross Per Object: " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					getElapsedTime( 0, gross / nCount ) + "; " + //$NON-NLS-1$
					"Net Per Object: " + //$NON-NLS-1$
					getElapsedTime( 0, net / nCount ) );

		// record the total elapsed time to the parent
		long total = ((Long)_stackElapsedTime.pop()).longValue();
		// The parent's accumulator is on top now, because this traversal's own entry was popped
		// above.
		total += gross;
		_stackElapsedTime.push( new Long( total ) );
	}

	/**
	 * return an object path, just like the one that has been used to get an object back
	 *
	 * @param o the object
	 * @param wt traversal definition (only the class keys list is important)
	 * @return object path for o
	 */
	private CIMObjectPath getPathFromObject( CIMInstance o, WbemTraversal wt ) {
		// The path is built from the start object's namespace, the instance's class name and the
		// keys in the traversal's key list. Each listed key must be among the properties read for
		// the instance. Every key value is stored as a string CIMValue, whatever its CIM type.
		String cn = o.getClassName();
		CIMObjectPath p = new CIMObjectPath();
		p.setNameSpace( _pStartObject.getNameSpace() );
		p.setObjectName( cn );
		for( int i = 0; i < wt.getClassKeyList().length; i++ ) {
			String sKey = wt.asClassKeyList[i];
			CIMProperty prop = o.getProperty( sKey );
			String sVal = prop.getValue().toString();
			p.addKey( sKey, new CIMValue( sVal ) );
		}
		return p;
	}
	
	/**
	 * For performance measurement ...
	 *
	 * @param lStart
	 * @param lEnd
	 * @return formatted string for the amount of time spent in between in format m:ss.SSS
	 */
	private String getElapsedTime( long lStart, long lEnd ) {
		// Formats m:ss.SSS with unpadded minutes and no hours field. Example: 125043 ms is 2
		// minutes, 5 seconds and 43 ms, shown as 2:05.043. Only lEnd - lStart matters, and the
		// callers pass 0 as the start.
		long lTotalTime = lEnd - lStart;
		int iMinutes = (int)(lTotalTime / (60 * 1000));
		int iSeconds = (int)((lTotalTime % (60*1000)) / 1000);
		int iMilliSeconds = (int)(lTotalTime % 1000);
		String sElapsedTime = ""; //$NON-NLS-1$
		sElapsedTime += iMinutes;
		sElapsedTime += ":"; //$NON-NLS-1$
		if(iSeconds == 0) {	
			sElapsedTime += "00"; //$NON-NLS-1$
		} else if (iSeconds < 10) {
			sElapsedTime += "0" + iSeconds; //$NON-NLS-1$
		} else  {
			sElapsedTime += iSeconds;
		}
		sElapsedTime += "."; //$NON-NLS-1$
		if(iMilliSeconds ==0) {
			sElapsedTime += "000"; //$NON-NLS-1$
		} else if (iMilliSeconds < 10) {
			sElapsedTime += "00" + iMilliSeconds; //$NON-NLS-1$
		} else if (iMilliSeconds < 100) {
			sElapsedTime += "0" + iMilliSeconds; //$NON-NLS-1$
		} else {
			sElapsedTime += iMilliSeconds;
		}
		return sElapsedTime;
	}


	/**
	 * generate trace file output for an object ...
	 *
	 * @param o object to trace out
	 * @param asField array of property names to print
	 * @param nIndent indent level to use
	 * @return trace representation of that object
	 */
	protected String stringObject( CIMInstance o, String[] asField, int nIndent ) {
		// Output is the indent, the class name in brackets, then name=value(type); for each
		// requested property, with no separator before the first. asField must not be null.
		String sReturn = ""; //$NON-NLS-1$
		String sIndent = ""; //$NON-NLS-1$
		for( int i = 0; i < nIndent; i++ )
			sIndent = sIndent + " "; //$NON-NLS-1$
		sReturn = sReturn + sIndent + "[" + o.getClassName() + "]";	// - start object //$NON-NLS-1$ //$NON-NLS-2$
		int n = asField.length;
		for( int i = 0; i < n; i++ ) {
			CIMProperty prop = o.getProperty( asField[i] );
			sReturn = sReturn + 
				stringProperty( prop, sIndent, asField[i] ) + ";"; //$NON-NLS-1$
		}
		
		return sReturn;
	}
	
	/**
	 * With an empty field list the instance is read with a null property list, but only the class
	 * name is printed, since there are no fields to show. Any CIM failure prints a stack trace and
	 * yields an empty string.
	 */
	protected String stringObject( CIMObjectPath p, String [] asField, int nIndent ) {
		String sReturn = ""; //$NON-NLS-1$
		CIMInstance object;
		int n = asField.length;
		if( n == 0 ) {
			try {
				object = _cClient.getInstance( p, false, false, false, null );
			} catch( CIMException ce ) {
				// failed
				ce.printStackTrace();
				return sReturn;	// nothing to say
			}
		} else {
			try {
				object = _cClient.getInstance( p, false, false, false, asField );
			} catch( CIMException ce ) {
				// failed
				ce.printStackTrace();
				return sReturn;	// nothing to say
			}
		}
		return stringObject( object, asField, nIndent );
	}

	/**
	 * return a property value as a string
	 *
	 * @param prop the property whose value you want
	 * @return the property name and its value as a string
	 */
	protected String stringProperty( CIMProperty prop, String sIndent, String sPropName ) {

		// An absent property is shown under the requested name; otherwise the property's own name
		// is used. The part in parentheses is the numeric type code of the value.
		if( prop == null )
			return sPropName+"=<not present>"; //$NON-NLS-1$
		CIMValue value = prop.getValue();
		if( value == null )
			return prop.getName() + "=<no value>"; //$NON-NLS-1$
		
		return prop.getName() + "=" + value.toString() + "(" + value.getType().getType() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	

	
	
	/**
	 * standard wrapper for a CIM connection.
	 * This method connects over HTTPS only; it does not fall back to plain HTTP, which would send
	 * the credentials unencrypted.
     *
     * @param host
     * @param port
     * @param namespace
     * @param user
     * @param password
     * @return the newly connected CIM connection handle, or null if the attempt failed
     */
	public static CIMClient connect(String host, String port, String namespace, String user, String password) {

		// bSSL is always true here, so this overload only builds https URLs. A failed connection
		// is printed and returned as null, so callers must check the result.
		CIMClient cc = null;
		boolean bSSL = true;
		
		try {
			cc = connect(host, port, namespace, user, password, bSSL);
		} catch (CIMException ce) {
			ce.printStackTrace();
		}

		return cc;
		
	}

	/**
	 * generic wrapper for a CIM connection, where the NameSpace is well known
	 * This method tries to get a connection, and if CIMException occurs it propagates that to the caller.
     *
     * @param host
     * @param port
     * @param namespace
     * @param user
     * @param password
     * @param bSSL
     * @return the newly connected CIM connection handle
     * @throws CIMException
     */
	public static CIMClient connect(String host, String port, String namespace, String user, String password, boolean bSSL) throws CIMException {

		CIMNameSpace cNameSpace;
		CIMClient cc = null;
		
		
		if (bSSL)
			cNameSpace = new CIMNameSpace("https://" + host + ":" + port, namespace); //$NON-NLS-1$ //$NON-NLS-2$
		else
			cNameSpace = new CIMNameSpace("http://" + host + ":" + port, namespace); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			System.out.println("Connect to " + host + " in namespace " + namespace + " with SSL=" + bSSL); //$NON-NLS-1$ //$NON-NLS-2$
			cc = new CIMClient( cNameSpace, user, password, 2 );
			// enumerateClassNames makes a call to the server, so a bad host, port or credential
			// shows up here; its result is discarded. On failure the client is closed before the
			// exception is rethrown.
			cc.enumerateClassNames(new CIMObjectPath("CIM_ComputerSystem"), false);
		} catch ( CIMException ce) {
			System.out.println("Exception connection: ID=" + ce.getID() + "; Msg=" + ce.getMessage());
			if (cc != null)
				cc.close();
			throw ce;
		}
		
		return cc;
	}
	
	/**
	 * find devices which are not separate components of other devices
	 *
     * @param cc the CIM connection handle
     * @return a vector of CIMObjectPaths which represent CS objects not subordinate to another CS
     */
	public static Vector findDevices( CIMClient cc ) {

		// Keeps each CIM_ComputerSystem that has no CIM_ComponentCS associator in the
		// GroupComponent role, that is, one not part of another system. A CIM failure stops the
		// scan and returns the systems found so far. The result is never null.
		Vector vpDevice = new Vector();	// devices to return

		try {
			System.out.println("Finding (top-level)CIM_ComputerSystem ...");
			Enumeration eComputerSystem = cc.enumerateInstanceNames( new CIMObjectPath("CIM_ComputerSystem") );

			while( eComputerSystem.hasMoreElements() ) {

				CIMObjectPath pComputerSystem = (CIMObjectPath)eComputerSystem.nextElement();
				
				// search for a computerSystem that is part of supervising ComputerSystem.
				Enumeration eTopCS = CIMUtil.associatorNames(cc, pComputerSystem, "CIM_ComponentCS", "CIM_ComputerSystem", null, "GroupComponent"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if( eTopCS.hasMoreElements() ) {
					// Another device is higher up in the CIM chain,
					// skip this one. We don't want subordinate devices in the IN tree.
					continue;
				} else {
					// collect this one
					vpDevice.add( pComputerSystem );
					
				}
			}	// loop over ComputerSystem objects
		} catch ( CIMException ce ) {
			System.out.println("EXCEPTION ENUMERATING CIM_ComputerSystem" );
			ce.printStackTrace();
		}
		
		System.out.println("... found " + vpDevice.size() );
		
		return vpDevice;
	}
	

	/**
	 * print out the syntax used to invoke this program
	 */
	public static void displaySyntax() {
		System.out.println( "Usage: WbemTest <host> [<port> [<namespace> [<user> <passwd>]]]" );
		System.out.println( "       Defaults:  ...  5989 root/EVA administrator administrator" );
	}
	

	/**
	 * entry point; exits immediately with status 1
	 *
     * @param args 
     */
	public static void main(String[] args) {
		System.exit( 1 );
	}
	
}
