package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.CIM_NetworkPort;
import com.hp.mx.core.persistence.util.storage.Common;
import com.hp.storage.dc.DerivedPropertyHandler;
import com.hp.storage.dc.WbemTrace;

import java.util.Iterator;
import java.util.Set;

/**
 * Sets the number of NetworkPorts and utilized NetworkPorts on each controller ComputerSystem,
 * and rolls those values up onto the ComputerSystem together with the ports it holds directly. 
 * 
 * Every NetworkPort is counted; ports of type "G" are not counted as utilized.
 */
public class StoragePortCountHandler implements DerivedPropertyHandler {

	/*
	 * Our trace object.
	 */
	private WbemTrace _tr = null;
	
	/**
	 * @see com.hp.storage.dc.DerivedPropertyHandler#mapDerivedProperties(java.lang.Object, com.hp.storage.dc.WbemTrace)
	 */
	public void mapDerivedProperties(Object dataStructure, WbemTrace tracer) {
		if(tracer == null) {
			throw new IllegalArgumentException("StoragePortCountHandler::mapDerivedProperties(): " + 
				"WbemTrace object required");
		}
		_tr = tracer;

		if(dataStructure == null) {
			_tr.error("StoragePortCountHandler::mapDerivedProperties(): Got a null data structure.");
			return;
		}
		else if(dataStructure instanceof CIM_ComputerSystem) {
			_tr.finest("StoragePortCountHandler::mapDerivedProeprties(): Got a CIM_ComputerSystem");
			CIM_ComputerSystem cs = (CIM_ComputerSystem)dataStructure;
			updateComputerSystemPorts(cs);
		}
	}
	
	/*
	 * Updates every controller, sums their values onto the computer system and then adds the
	 * ports of the computer system itself.
	 */
	private void updateComputerSystemPorts(CIM_ComputerSystem cs) {
		
		// First, iterate through all of the controllers, updating them, and fetching
		// their values.
		Set controllers = cs.getControllers();
		int portCount = 0;
		int portUtilized = 0;
		
		Iterator it = controllers.iterator();
		while(it.hasNext()) {
			CIM_ComputerSystem controller = (CIM_ComputerSystem)it.next();
			// Controllers are handled with topLevel false, so their counts are replaced instead of
			// being added to.
			updateControllerPorts(controller, false);
			
			// Now on to the rollup of values from the controller.
			if(controller.getR_PortCount() != null) {
				// These null checks are kept even though updateControllerPorts always sets both
				// values just before.
				portCount += controller.getR_PortCount().intValue();
			}
			if(controller.getR_PortUtilized() != null) {
				portUtilized += controller.getR_PortUtilized().intValue();
			}
		}
		
		// Update the seed values for the computer system, and then add the results
		// from the call to updateControllerPorts() to finally go top-level.
		_tr.finest("mapDerivedProeprties(): CIM_ComputerSystem portCount=" + 
			portCount + ", portUtilized=" + portUtilized);
		// These are seed values only; the system's own ports are added in the call below, so this
		// must come first.
		cs.setR_PortCount(new Integer(portCount));
		cs.setR_PortUtilized(new Integer(portUtilized));
		
		// Now that all controller ports are updated, update all of the ports that 
		// hang directly off of the computer system.
		updateControllerPorts(cs, true);
	}
	
	/*
	 * This method implements the logic about how our derived port count property is calculated.
	 * The details are above at the class level.
	 */
	private void updateControllerPorts(CIM_ComputerSystem system, boolean topLevel) {
		Set networkPorts = system.getPorts();
		int portCount = 0;
		int portUtilized = 0;
		
		// A null port set counts as zero ports rather than throwing.
		if(networkPorts != null) {
			portCount = networkPorts.size();
			portUtilized = portCount;
			
			// Next, iterate through all of the ports on this controller.
			Iterator it = networkPorts.iterator();
			while(it.hasNext()) {
				CIM_NetworkPort np = (CIM_NetworkPort)it.next();
				
				// All "G" ports are considered unutilized.
				if(Common.PORT_TYPE_G.equals(np.getPortType())) {
					portUtilized--;
				}
			}
		}
		
		_tr.finest("mapDerivedProeprties(): CIM_ComputerSystem (" + system.getName() + ") " +
				"portCount=" + portCount + ", portUtilized=" + portUtilized);
		
		// If this is the top level, add to what we already have, based on the combined
		// controllers just totaled up in a previous method.  If not, the values of this
		// controller are set as they are.
		if(topLevel) {
			// The existing values are read back, so the caller must have set them beforehand.
			system.setR_PortCount(new Integer(system.getR_PortCount().intValue() + portCount));
			system.setR_PortUtilized(new Integer(system.getR_PortUtilized().intValue() + portUtilized));
		}
		else {
			system.setR_PortCount(new Integer(portCount));
			system.setR_PortUtilized(new Integer(portUtilized));
		}
	}
}
