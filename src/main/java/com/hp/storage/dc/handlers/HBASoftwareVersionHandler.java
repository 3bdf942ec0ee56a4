/*
 * Copies driver, firmware and BIOS versions onto each port controller of a computer system.
 * mapDerivedProperties validates the tracer, logs a null input as an error, and sends a
 * CIM_ComputerSystem to updatePortController, which wraps each controller in a HostBusAdapter and
 * reads the three versions from it; objects of other types are left untouched.
 */
package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.CIM_PortController;
import com.hp.mx.core.persistence.util.storage.HostBusAdapter;
import com.hp.storage.dc.DerivedPropertyHandler;
import com.hp.storage.dc.WbemTrace;

import java.util.Iterator;
import java.util.Set;

/**
 * Sets the software versions of the HostBusAdapter on the CIM_PortController entity. 
 */
public class HBASoftwareVersionHandler implements DerivedPropertyHandler {

	/*
	 * Our trace object.
	 */
	private WbemTrace _tr = null;
	
	/**
	 * @see com.hp.storage.dc.DerivedPropertyHandler#mapDerivedProperties(java.lang.Object, com.hp.storage.dc.WbemTrace)
	 */
	public void mapDerivedProperties(Object dataStructure, WbemTrace tracer) {
		if(tracer == null) {
			throw new IllegalArgumentException("HBASoftwareVersionHandler::mapDerivedProperties(): " + 
				"WbemTrace object required");
		}
		_tr = tracer;

		if(dataStructure == null) {
			_tr.error("HBASoftwareVersionHandler::mapDerivedProperties(): Got a null data structure.");
			return;
		}
		else if(dataStructure instanceof CIM_ComputerSystem) {
			_tr.fine("HBASoftwareVersionHandler::mapDerivedProperties(): Got a CIM_ComputerSystem");
			CIM_ComputerSystem cs = (CIM_ComputerSystem)dataStructure;
			updatePortController(cs);
		}
	}

	private void updatePortController(CIM_ComputerSystem cs) {
		Set pcs = cs.getPortControllers();
		Iterator it = pcs.iterator();
		while(it.hasNext()) {
			CIM_PortController pc = (CIM_PortController)it.next();
			// A fresh HostBusAdapter is built per controller, so the versions come from that
			// controller alone, and the three setters below overwrite any existing values on each
			// run.
			HostBusAdapter hba = new HostBusAdapter(pc);
			pc.setR_DriverVersion(hba.getDriverVersion());
			pc.setR_FirmwareVersion(hba.getFirmwareVersion());
			pc.setR_FCodeBIOSVersion(hba.getBIOSVersion());
		}
	}
}
