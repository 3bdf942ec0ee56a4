package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.CIM_LogicalPortGroup;
import com.hp.mx.core.persistence.databean.CIM_NetworkPort;
import com.hp.mx.core.persistence.databean.CIM_PortController;
import com.hp.mx.core.persistence.util.storage.Common;
import com.hp.storage.dc.DerivedPropertyHandler;
import com.hp.storage.dc.WbemTrace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
  * Sets the HBA Node WWN attribute on the CIM_PortController.  This property links the port 
  * controller to the derived Node WWN on the logical port group.
  */
public class HBANodeWWNHandler implements DerivedPropertyHandler {

	/*
	 * Our trace object.
	 */
	private WbemTrace _tr = null;
	
	/**
	 * @see com.hp.storage.dc.DerivedPropertyHandler#mapDerivedProperties(java.lang.Object, com.hp.storage.dc.WbemTrace)
	 */
	public void mapDerivedProperties(Object dataStructure, WbemTrace tracer) {
		if(tracer == null) {
			throw new IllegalArgumentException("HBANodeWWNHandler::mapDerivedProperties(): " + 
			"WbemTrace object required");
		}
		_tr = tracer;

		if(dataStructure == null) {
			_tr.error("HBANodeWWNHandler::mapDerivedProperties(): Got a null data structure.");
			return;
		}
		else if(dataStructure instanceof CIM_ComputerSystem) {
			CIM_ComputerSystem cs = (CIM_ComputerSystem)dataStructure;
			updatePortController(cs);
		}
	}

	private void updatePortController(CIM_ComputerSystem cs) {
		
		HashMap logPortGroupsToPorts = new HashMap();
		String tmpNodeWWN = "";
		
		Set logPortGroups = cs.getLogicalPortGroups();
		Iterator it = logPortGroups.iterator();
		while(it.hasNext()) {
			
			// First, we need to figure out what CIM_NetworkPort this CIM_LogicalPortGroup is
			// associated with so that we can store that information off for later.
			CIM_LogicalPortGroup lpg = (CIM_LogicalPortGroup)it.next();
			// Each group starts from "", so a group whose name format is not "WWN" stores no WWN.
			String wwn = "";
			Set ports = lpg.getPorts();
			Iterator pit = ports.iterator();
			while(pit.hasNext()) {
				CIM_NetworkPort port = (CIM_NetworkPort)pit.next();
				
				// The following madness is to make sure that this was defined as a WWN.  We will
				// then format it properly.
				if("WWN".equals(lpg.getNameFormat())) {
					wwn = Common.formatWWN(lpg.getName());
				}
				
				// Lastly, we attach to a internal map so that we can associate the network port to its
				// derived node WWN.
				logPortGroupsToPorts.put(port.getNetworkPort_LUID(), wwn);
			}
		}
		
		// Now that we have a map of network ports and their node WWNs, we need to find the port
		// controller whose port matches the logical port group map entry.  Once we find the first
		// occurrence, then we associate the node WWN with the port controller.
		Set pcs = cs.getPortControllers();
		// A controller with no matching port keeps whatever HBA node WWN it had before.
		Iterator pcit = pcs.iterator();
		while(pcit.hasNext()) {
			CIM_PortController pc = (CIM_PortController)pcit.next();
			Set pcToPorts = pc.getPorts();
			Iterator portit = pcToPorts.iterator();
			while(portit.hasNext()) {
				CIM_NetworkPort portFromController = (CIM_NetworkPort)portit.next();
				if(logPortGroupsToPorts.containsKey(portFromController.getNetworkPort_LUID())) {
					tmpNodeWWN = (String)logPortGroupsToPorts.get(portFromController.getNetworkPort_LUID());
					// An empty string means no WWN was found for this port, so the search moves on
					// to the controller's next port.
					if(!tmpNodeWWN.equals("")) {
						pc.setR_HBANodeWWN(tmpNodeWWN);
						// Break out of the loop and process the next port controller if possible.
						break;
					}
				}
			}
		}
	}
}
