package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.CIM_NetworkPort;
import com.hp.mx.core.persistence.databean.CIM_PortController;
import com.hp.mx.core.persistence.util.storage.Common;
import com.hp.storage.dc.DerivedPropertyHandler;
import com.hp.storage.dc.WbemTrace;

import java.util.Iterator;
import java.util.Set;

/**
 * Sets the number of NetworkPorts and utilized NetworkPorts on each PortController of the
 * ComputerSystem, and rolls those values up onto the ComputerSystem. 
 * 
 * Every NetworkPort of a PortController is counted; ports of type "G" are not counted as
 * utilized.
 */
public class HBAPortCountHandler implements DerivedPropertyHandler {

	/*
	 * Our trace object.
	 */
	private WbemTrace _tr = null;
	
	/**
	 * @see com.hp.storage.dc.DerivedPropertyHandler#mapDerivedProperties(java.lang.Object, com.hp.storage.dc.WbemTrace)
	 */
	public void mapDerivedProperties(Object dataStructure, WbemTrace tracer) {
		if(tracer == null) {
			throw new IllegalArgumentException("HBAPortCountHandler::mapDerivedProperties(): " + 
				"WbemTrace object required");
		}
		_tr = tracer;

		if(dataStructure == null) {
			_tr.error("HBAPortCountHandler::mapDerivedProperties(): Got a null data structure.");
			return;
		}
		else if(dataStructure instanceof CIM_ComputerSystem) {
			_tr.finest("HBAPortCountHandler::mapDerivedProeprties(): Got a CIM_ComputerSystem");
			CIM_ComputerSystem cs = (CIM_ComputerSystem)dataStructure;
			updateComputerSystemPorts(cs);
		}
	}
	
	/*
	 * Updates every port controller and sums their values onto the computer system.
	 */
	private void updateComputerSystemPorts(CIM_ComputerSystem cs) {
		
		// First, iterate through all of the port controllers, updating them, and fetching
		// their values.
		Set portControllers = cs.getPortControllers();
		int portCount = 0;
		int portUtilized = 0;
		
		Iterator it = portControllers.iterator();
		while(it.hasNext()) {
			CIM_PortController portController = (CIM_PortController)it.next();
			updatePortControllerPorts(portController);
			
			// Now on to the rollup of values from the port controller.
			if(portController.getR_PortCount() != null) {
				portCount += portController.getR_PortCount().intValue();
			}
			if(portController.getR_PortUtilized() != null) {
				portUtilized += portController.getR_PortUtilized().intValue();
			}
		}
		
		_tr.finest("mapDerivedProeprties(): CIM_ComputerSystem portCount=" + 
			portCount + ", portUtilized=" + portUtilized);
		// The system totals only cover ports reached through controllers. For example, controllers
		// with 4 ports (1 of type G) and 2 ports (none G) give portCount 6 and portUtilized 5.
		cs.setR_PortCount(new Integer(portCount));
		cs.setR_PortUtilized(new Integer(portUtilized));
	}
	
	/*
	 * This method implements the logic about how our derived port count property is calculated.
	 * The details are above at the class level.
	 */
	private void updatePortControllerPorts(CIM_PortController portController) {
		Set networkPorts = portController.getPorts();
		int portCount = networkPorts.size();
		// Utilized starts at the total and drops by one per G port. With 4 ports, 1 of type G, the
		// result is 4 and 3.
		int portUtilized = portCount;
		
		// Next, iterate through all of the ports on this controller.
		Iterator it = networkPorts.iterator();
		while(it.hasNext()) {
			CIM_NetworkPort np = (CIM_NetworkPort)it.next();
			
			// The constant comes first, so a null port type counts as utilized rather than
			// throwing.
			if(Common.PORT_TYPE_G.equals(np.getPortType())) {
				portUtilized--;
			}
		}
		
		_tr.finest("mapDerivedProeprties(): CIM_PortController portCount=" + 
			portCount + ", portUtilized=" + portUtilized);
		portController.setR_PortCount(new Integer(portCount));
		portController.setR_PortUtilized(new Integer(portUtilized));
	}
}
