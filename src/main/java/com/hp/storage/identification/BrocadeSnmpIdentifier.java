package com.hp.storage.identification;

import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.mx.core.tools.identification.systypmgr.STMPostProcIfc;
import com.hp.mx.core.utilities.UniqueIdentifierUtility;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Iterator;
import java.util.List;

/**
 * BrocadeSnmpIdentifier is an identifier method post processer that implements
 * STMPostProcIfc. It is to be called by the getDeviceBySnmpAuto method when a
 * device reports its Sysobjid to be 1.3.6.1.4.1.1588.*. This will indicate
 * that the device is probably a brocade, hp, proliant or cpq device. This
 * custom identifier method will try and match the World wide node name to an
 * already discovered MxNode. If it does not find a matching mxnode, it will
 * continue with the normal snmp identification of using sysname and model,
 * setting the model to be Switch. This method will not retrieve any other sets
 * of information. We only want the wwn/sysname/model identifiers.
 *
 */
public class BrocadeSnmpIdentifier implements STMPostProcIfc {
	
	/** Debug logger. */
	private static DebugSubsystem debugLogger = new DebugSubsystem(BrocadeSnmpIdentifier.class);
	
	/** Attribute constant to look for to indicate association of SMI to this node. */
	private static final String OURTAG = "SMIIdentificationTaggedThisNode";
		
	/** OID for sysobjid. */
	private static final String SYSOBJID_OID = ".1.3.6.1.2.1.1.2.0[1]";
	
	/** OID for the connunit rev table so that we can look for a model */
	private static final String CONN_UNIT_REVS = ".1.3.6.1.3.94.1.7.1.3[1]";
	
	/** Sysobjid returned oid if it is a brocade. */
	private static final String BROCADE_SYSOID = "1.3.6.1.4.1.1588.";

	/**
	 * Process node. This is a custom identification method that reads the
	 * node wwn via snmp and tries to match it against the node database. If no
	 * matching Wwn from the current device is found in the node database then the
	 * sysname and model are read via snmp.
	 * 
	 * @param deviceObject The mxnode that is being discovered
	 * @param stateObject The object that will retain the state of the identification
	 * process. 
	 */
	public void processNode(MxNode deviceObject, DeviceIdentificationData stateObject) {		
		// Either matches the device to a stored node by node WWN, or names it from sysName and
		// marks it a storage switch with the model found over SNMP.
		String mibWwn = null;
		MxNode dbNode = null;
		String dbgIdStr = deviceObject.getDeviceNameStandard();
		SnmpRequest snmpReq = new SnmpRequest(deviceObject);
		
		debugLogger.fine("Starting Brocade SNMP Device Identification on " + dbgIdStr);
		
		// get the nodewwn from the IP. We will then try and match against the
		// mib values first and then we'll match the nodewwn of the device that was
		// passed in.
		// HACK and MORE fun w/ brocade. bsmi and mx work on node wwn's, but the brocade
		// sends the port wwn's via snmp. we need to expand this so that we try both.
		snmpReq.setAsn1Numbers(".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.34.1[1]");
		// A get, not get-next, on the port WWN entry; null means no usable answer and
		// identification stops so another identifier can try.
		SnmpResponseVarBind vb = CustomSnmpIdentifierUtil.getSwitchInfoViaSnmp(snmpReq, dbgIdStr, stateObject, false);

		if (vb == null)  {			
			debugLogger.fine("SNMP Brocade Device Identification: Brocade not detected " + dbgIdStr);
			// one node could have both types of sysobjid. one hp and one brocade. we'll try again.
			return;
		}
		
		if (vb.getValueType().equalsIgnoreCase("OCTETSTRING")) {
			mibWwn = vb.getValue();
			// bsmi constructs a node wwn from the port wwn on brocades
			mibWwn = "10" + mibWwn.substring(2);
			mibWwn = mibWwn.substring(0, 2) + "00" + mibWwn.substring(4);
			// OK we have to go through our paces.  We have a node wwn string in the mib
			// and one for the node that we are trying to discover
			debugLogger.fine("After converting to a node wwn " + mibWwn);
			// so normalize it
			String normalizedID = UniqueIdentifierUtility.normalizeUniqueID(mibWwn, true, true);
			debugLogger.fine("  ----> brocade str="+mibWwn+", after normalized="+
							normalizedID+", for dev="+deviceObject.getDeviceNameStandard());
			
			// we need to see what is already in the cache and we need to add this to the 
			// current state.
			stateObject.addNormUniqueIDENTToList(normalizedID);
			
			// OK we probably have a brocade.  lets see if we can lookup the node based on
			// the wwn or the device name.
			try {
				// A persistence failure is logged and treated as no match, so the sysName path
				// runs instead.
				dbNode = CustomSnmpIdentifierUtil.getNode(mibWwn);
			} catch (MxObjectPersistenceException e) {
				debugLogger.exception("Node manager cannot initialize cache from repository ");
				debugLogger.exception(e);
			}
			
			if (dbNode != null) {
				// we found the node in the db so we're done.
				debugLogger.fine("Brocade SNMP Identifier found the node in the db " );
				// Copies type, model and subtypes from the stored node with weight 50.
				stateObject.addIdStateInfo(dbNode.getDeviceType().toString(), null, dbNode.getModel().toString(), 50, true);
				List subtypes = dbNode.getDeviceSubTypes();
				Iterator sit = subtypes.iterator();
				while (sit.hasNext()) {
					stateObject.addSubType((String) sit.next());
				}
				// we should add this directly to the discovered state object.
				String attr = dbNode.getClientAttribute(OURTAG);
				// Carries the stored node's tag attribute over to the discovered state, even when
				// it is null.
				stateObject.addIdAttribute(OURTAG, attr);
				// set the devicename to the the mxnode's nodename.
				try {
					// The device takes the stored node's name so both refer to the same entry.
					deviceObject.setDeviceName(dbNode.getNameString());
				} catch (MxInvalidNodeNameException mxinn) {
					debugLogger.panic(mxinn);
				}
			} else {
				// we did not find a node and we'll have the basic snmp identification go ahead
				// and query for the sysname and begin the process of the fingerprinting, etc of devices
				// lets set the model to basically switch and we'll continue w/ our snmp discovery.
				
				snmpReq.setAsn1Numbers(".1.3.6.1.2.1.1.5.0[1]");
				vb = CustomSnmpIdentifierUtil.getSwitchInfoViaSnmp(snmpReq, dbgIdStr, stateObject, false);				
				if (vb == null) return;
				// set the devicename for the deviceobject and then get the snmp model
				try {
					debugLogger.fine("Setting name via snmp to " + vb.getValue());
					deviceObject.setDeviceName(vb.getValue());
				} catch (MxInvalidNodeNameException mxinn){
					debugLogger.panic(mxinn);
				}
				// get the model
				String snmpModel = getSnmpModel(snmpReq, dbgIdStr, stateObject);
				debugLogger.fine("Setting model via snmp to " + snmpModel);
				// An empty model means neither sysObjectID nor the connUnit table matched, and no
				// state info is added.
				if (!snmpModel.equals("")) {
					stateObject.addIdStateInfo("Switch", "Storage", 
							snmpModel, 50, true);
				}
			}
		}
	} 
	
	/**
	 * Get the model based on the sysobjid and connunit rev table. model strings are 
	 * what we care about for bsmi. 
	 * 
	 * Model Access OID MX Device name
		hp1588-22x0.mib 1.3.6.1.3.94.1.7.1.3 Brocade Silkworm 22X0 (HP22X0)
		hp1588-2800.mib 1.3.6.1.3.94.1.7.1.3 Brocade Silkworm 2800 (A5624A)
		hp1588-2400.mib 1.3.6.1.3.94.1.7.1.3 Brocade Silkworm 2400 (A5625A)
		HP1588-25XX.mib 1.3.6.1.3.94.1.7.1.3 HP FC Switch 1b (A7320A)
		HP1588-20X0.mib 1.3.6.1.3.94.1.7.1.3 Brocade Silkworm 20X0 (HP20X0)
		HP1588-25XX.mib 1.3.6.1.3.94.1.7.1.3 HP FC Switch 8b (A7346A)
		HP1588-24000.mib 1.3.6.1.3.94.1.7.2 Brocade SilkWorm 24000
		HP1588-25XX.mib 1.3.6.1.3.94.1.7.1.3 HP FC Switch 16b (A7340A)
		HP1588-25XX.mib 1.3.6.1.3.94.1.7.1.3 HP FC Switch 32b (A7344A)
		HP1588-25XX.mib 1.3.6.1.3.94.1.7.1.3 HP SW Core Switch 2/64 (A6509A)
		HP1588-35XX.mib 1.3.6.1.3.94.1.7.1.3 HP StorageWorks SAN Switch 2/16-EL (283056-B21)
		HP1588-34000.mib 1.3.6.1.3.94.1.7.1.3 HP StorageWorks SAN Director 2/128
		HP1588-35XX.mib 1.3.6.1.3.94.1.7.1.3 HP StorageWorks SAN Switch 2/32 (311026-B21)
		HP1588-38000.mib 1.3.6.1.3.94.1.7.1.3 HP Storageworks Fabric Switch 4/8 (AD302A)
	 * 
	 * 
	 * @param swSnmpReq - snmp Transaction manager
	 * @param dbgStr - string for debug info
	 * @param stObj - state object for this discovery
	 * @return - model string
	 */	
	private String getSnmpModel(SnmpRequest swSnmpReq, String dbgStr, 
			DeviceIdentificationData stObj) {
		// Returns a model name, or an empty string when nothing matches or SNMP fails; never null.
		SnmpResponseVarBind vb = null;
		String val = "";

		// try and get the model based on the sysobjid
		swSnmpReq.setAsn1Numbers(SYSOBJID_OID);
		vb = CustomSnmpIdentifierUtil.getSwitchInfoViaSnmp(swSnmpReq, dbgStr, stObj, false);

		if (vb == null) {
			debugLogger.warning("We did not get an snmp response for the sysobjid. Instead we got null");
			return "";
		}

		// if we can't match the sysobjid we'll try and get the info from the connrevtable.
		// there are only two that rarely appear to match the conn unit table. the tempe 22x0 and the cp100
		val = vb.getOidValue();
		debugLogger.fine("Trying to get the model via the sysobjid " + val);
		// HackAlert: This is a gross task to do this - FIX IT LATER
		// shared.storage.device.greenmountain.* --> Don't really know what to map these to.
		// shared.storage.device.edge.* --> Don't really know what to map these to.
		// shared.storage.device.apollo.* --> Don't really know what to map these to. 
		if (val.equals("1.3.6.1.4.1.1588.2.1.1.1")) {
			// keep falling through. we don't care about the empty string return here
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.46")) {
			return "HP StorageWorks 400 Multi-protocol Router";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.44")) {
			return "HP StorageWorks 4/64 SAN Switch";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.43")) {
			return "Brocade 4Gb SAN Switch for HP c-class BladeSystem";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.42")) {
			return "HP StorageWorks 4/256 SAN Director";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.34")) {
			return "HP StorageWorks 4/8 SAN Switch";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.32")) {
			return "HP StorageWorks 4/32 SAN Switch";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.29")) {
			return "Brocade 4Gb SAN Switch for HP p-class BladeSystem";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.27")) {
			return "hp StorageWorks Fibre Channel SAN Switch 2/8V";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.26")) {
			return "hp StorageWorks Fibre Channel SAN Switch 2/16V";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.21")) {
			return "hp StorageWorks SAN Director 2/128";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.18")) {
			return "HP MSA Switch 2/8 (MSA2_8)";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.17")) {
			return "HP StorageWorks SAN Switch 2/16-EL (283056-B21)";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.16")) {
			return "HP FC Switch 8b (A7346A)";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.12")) {
			return "HP StorageWorks SAN Switch 2/32 (311026-B21)";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.10")) {
			return "HP SW Core Switch 2/64 (A6509A)";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.9")) {
			return "HP FC Switch 16b (A7340A)";			
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.5")) {
			return "Brocade Silkworm 22X0 (HP22X0)";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.4")) {
			return "Brocade Silkworm 20X0 (HP20X0)";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.3")) {
			return "Brocade Silkworm 2400 (A5625A)";
		} else if (val.equals("1.3.6.1.4.1.1588.2.1.1.2")) {
			return "Brocade Silkworm 2800 (A5624A)";
		}
		
		// we did not find a model we'll try and check the connunit table				
		swSnmpReq.setAsn1Numbers(CONN_UNIT_REVS);
		// A get-next, so the first row of the revision table is read without knowing its index.
		vb = CustomSnmpIdentifierUtil.getSwitchInfoViaSnmp(swSnmpReq, dbgStr, stObj, true);								
		if (vb == null) return "";
		
		val = vb.getValue();
		debugLogger.fine("SNMP BROCADE The model returned by snmp is " + val);

		// these should always be a 2 character value
		if (val.startsWith("27")) {		
			return "Silkworm 3250";
		} else if (val.startsWith("26")) {
			return "Silkworm 3850";
		} else if (val.startsWith("21")) {
			return "Silkworm 24000";
		} else if (val.startsWith("17")) {
			return "Silkworm 3800";
		} else if (val.startsWith("16")) {
			return "Silkworm 3200";
		} else if (val.startsWith("12")) {
			return "Silkworm 3900";
		} else if (val.startsWith("10")) {
			return "Silkworm 12000";
		} else if (val.startsWith("9")) {
			return "Silkworm 3800";
		} else if (val.startsWith("6")) {
			return "Silkworm 2800";
		// these should always be a 1 character value
		} else if (val.startsWith("5")) {
			return "Silkworm 22X0";
		} else if (val.startsWith("4")) {
			return "Silkworm 20X0";
		} else if (val.startsWith("3")) {
			return "Silkworm 2400";
		} else if (val.startsWith("2")) {
			return "Silkworm 2800";
		}
		// the first digit for hp tape extension? modules is a 3, but I couldn't confirm that.
		// if we match something like 428 or 425 etc..where the models are the last 2 digits, if we find a way 
		// to chain multiple walks together we could do more here.
		return "";
	}
}
