package com.hp.storage.dc;

import java.util.Enumeration;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;

//
//==============================================================================================
//
/**
 * WbemConsumer is used to interface user code to WbemDispatcher.
 * <p>
 * An implementation of this interface must be passed to WbemDispatcher.
 * During mapping, the mapped CIM objects are passed to this interface,
 * providing an opportunity to anlyze, classify and store the mapped 
 * objects. This interface also provides callbacks that can be used 
 * for progress reporting.
 */
public interface WbemConsumer
{
    /**
     * Set the trace object that this consumer can use for trace output.
     *    
     * @param trace the trace object to use
     */
    public void setTraceObject(WbemTrace trace);
	
// ---------------------------------------------------------------------------------------
// startNavigation - called by WbemDispatcher at the start of navigation
//
	void startNavigation( WbemCollection wc
			             ,CIMObjectPath pStart
			             ,CIMInstance oStart
			             ,long nMxNodeLUID
			             ,long nSnapshotLUID
                        ) throws DCException;

// ---------------------------------------------------------------------------------------
// stopNavigation - called by WbemDispatcher at the end of navigation
//
	void stopNavigation( WbemCollection wc ) throws DCException;

// ---------------------------------------------------------------------------------------
// startTraversal - called by WbemDispatcher at the start of a traversal
//
	void startTraversal( String sSrcClass, CIMObjectPath pSrc, WbemTraversal wt, int nLevel ) throws DCException;

// ---------------------------------------------------------------------------------------
// stopTraversal - called by WbemDispatcher at the end of a traversal
//
	void stopTraversal( String sSrcClass, WbemTraversal wt, int nLevel ) throws DCException;
	
// ---------------------------------------------------------------------------------------
// map - called by WbemDispatcher to map an object which has already been retrieved.
//
	int map( CIMInstance oAssoc, CIMInstance oDest, String sSourceClass, WbemTraversal wt, int nLevel ) throws DCException;
		
// ---------------------------------------------------------------------------------------
// map - called by WbemDispatcher with pre-enumerated lists of association
//       and endpoint objects.
//
   int map( CIMObjectPath pSource, Enumeration eAssoc, Enumeration eDest, String sSourceClass
                           , WbemTraversal wt, int nLevel ) throws DCException;
// ---------------------------------------------------------------------------------------
// abort - called by WbemDispatcher when an abort has been requested.
//
	void abort();
}
