package com.hp.storage.identification;

import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.mx.utilities.DebugSubsystem;

/**
 * Shared node lookup and SNMP request helpers for the custom identifiers.
 */
public class CustomSnmpIdentifierUtil {

	/** Debug logger. */
	private static DebugSubsystem debugLogger = new DebugSubsystem(CustomSnmpIdentifierUtil.class);
	
	/**
	 * Gets the the node based on the uid using the default node controller.
	 * This method will throw the MxObjectPersistenceException, but this may
	 * not really be appropriate.
	 * 
	 * @param uid - uid to use as search criteria for the node lookup
	 * @return mxnode - mxnode that matches the passed in uid
	 */
	public static MxNode getNode(String uid) throws MxObjectPersistenceException {
		// The lookup template carries the uid as both unique identifier and durable name.
		MxNode tmpNode = new MxNode();
		MxNodeController mnc = MxNodeController.getDefaultController();
		MxCoreTransaction tx = new MxCoreTransaction();
		
		try {
			tmpNode.setUniqueIdentifier(uid);
			tmpNode.setDurableName(uid);
			return mnc.getNodeByUniqueIdentifiers(tx, tmpNode);
		} catch (MxUndefinedNodeException e) {
			// the node was not found in the db
			return null;
		} 		
	}
	
	/**
	 * This will make an snmp call based on the SnmpRequest object that is being
	 * passed in. This will handle the responses from the errors and setting the
	 * appropriate state data in the state object DeviceIdentificationData.
	 * 
	 * @param swSnmpReq - snmp Transaction manager
	 * @param dbgStr - string for debug info
	 * @param stObj - state object for this discovery 
	 * @param useGetNext - use a get-next request instead of a get
	 * @return The varbind response object if it is valid or null.
	 */
	public static SnmpResponseVarBind getSwitchInfoViaSnmp(SnmpRequest swSnmpReq, String dbgStr, 
			DeviceIdentificationData stObj, boolean useGetNext) {	
		// The request is sent here, so callers set its OID beforehand.
		if (useGetNext)
			swSnmpReq.SnmpGetNext();
		else
			swSnmpReq.SnmpGet();
		
		SnmpResponse curResp = swSnmpReq.getResponseVarbinds();
		// Only the first varbind is read, as each request carries one OID.
		SnmpResponseVarBind vb = curResp.findById(1);
		
		if (vb == null) {
			debugLogger.fine("Custom SNMP Identification: did not get an snmp response " + dbgStr);
			return null;		
		}

		// this could be due to a timeout or the request OID is undefined or something either way,
		// we're stuck and can't go any further.
		if (vb.isError() || vb.getValue() == null || vb.getValue().length() == 0) {
			if (vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
				stObj.setTimeOutOccurred(true);
			debugLogger.fine("Custom SNMP Identification: snmp error cannot continue " + dbgStr);
			return null;
		} 
		
		return vb;
	}	
}
