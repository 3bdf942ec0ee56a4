package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.CIM_NetworkPort;
import com.hp.mx.core.persistence.util.storage.Common;
import com.hp.storage.dc.DerivedPropertyHandler;
import com.hp.storage.dc.WbemTrace;

import java.util.Iterator;
import java.util.Set;

/**
 * Sets the number of NetworkPorts and utilized NetworkPorts on the ComputerSystem based on the
 * ports it holds directly. 
 * <p/>
 * Every NetworkPort is counted; ports of type "G" are not counted as utilized.
 */
public class InterconnectPortCountHandler implements DerivedPropertyHandler {

	/*
	 * Our trace object.
	 */
	private WbemTrace _tr = null;
	
	/**
	 * @see com.hp.storage.dc.DerivedPropertyHandler#mapDerivedProperties(java.lang.Object, com.hp.storage.dc.WbemTrace)
	 */
	public void mapDerivedProperties(Object dataStructure, WbemTrace tracer) {
		if(tracer == null) {
			throw new IllegalArgumentException("InterconnectPortCountHandler::mapDerivedProperties(): " + 
				"WbemTrace object required");
		}
		_tr = tracer;

		if(dataStructure == null) {
			_tr.error("InterconnectPortCountHandler::mapDerivedProperties(): Got a null data structure.");
			return;
		}
		else if(dataStructure instanceof CIM_ComputerSystem) {
			_tr.finest("InterconnectPortCountHandler::mapDerivedProeprties(): Got a CIM_ComputerSystem");
			CIM_ComputerSystem cs = (CIM_ComputerSystem)dataStructure;
			updateComputerSystemPorts(cs);
		}
	}
	
	/*
	 * Counts the ports of the computer system and how many of them are utilized.
	 */
	private void updateComputerSystemPorts(CIM_ComputerSystem cs) {
		
		// First, fetch all of the ports of the computer system.
		Set ports = cs.getPorts();
		// Only ports held directly by the system are counted; controllers are not looked at.
		int portCount = ports.size();
		// Utilized begins at the total and drops by one per G port. For example, 8 ports with 2 of
		// type G give 8 and 6.
		int portUtilized = portCount;
		
		// Next, iterate through all of the ports on this computer system.
		Iterator it = ports.iterator();
		while(it.hasNext()) {
			CIM_NetworkPort port = (CIM_NetworkPort)it.next();
			
			// A null port type is not G, so that port counts as utilized.
			if(Common.PORT_TYPE_G.equals(port.getPortType())) {
				portUtilized--;
			}
		}
		
		_tr.finest("mapDerivedProeprties(): CIM_ComputerSystem portCount=" + 
			portCount + ", portUtilized=" + portUtilized);
		// Both values are replaced, not added to.
		cs.setR_PortCount(new Integer(portCount));
		cs.setR_PortUtilized(new Integer(portUtilized));
	}
}
