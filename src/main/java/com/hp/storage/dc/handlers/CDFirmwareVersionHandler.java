/*
 * Fills in a derived firmware version on each changer device of a computer system, taking the
 * value that Common.getBestFirmwareVersionGuess picks from the software installed on that device.
 * mapDerivedProperties checks its inputs, keeps the tracer in _tr and hands a CIM_ComputerSystem
 * to updateChangerDevice, while any other non-null object is passed over without a trace.
 */
package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ChangerDevice;
import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.util.storage.Common;
import com.hp.storage.dc.DerivedPropertyHandler;
import com.hp.storage.dc.WbemTrace;

import java.util.Iterator;
import java.util.Set;

/**
  * Sets the firmware version of each changer device of the computer system based on the
  * software installed on that changer device.
  */
public class CDFirmwareVersionHandler implements DerivedPropertyHandler {

	/*
	 * Our trace object.
	 */
	private WbemTrace _tr = null;
	
	/**
	 * @see com.hp.storage.dc.DerivedPropertyHandler#mapDerivedProperties(java.lang.Object, com.hp.storage.dc.WbemTrace)
	 */
	public void mapDerivedProperties(Object dataStructure, WbemTrace tracer) {
		// The tracer is checked first because the null-data branch just below already logs through
		// _tr.
		if(tracer == null) {
			throw new IllegalArgumentException("CDFirmwareVersionHandler::mapDerivedProperties(): " + 
				"WbemTrace object required");
		}
		_tr = tracer;

		if(dataStructure == null) {
			_tr.error("CDFirmwareVersionHandler::mapDerivedProperties(): Got a null data structure.");
			return;
		}
		else if(dataStructure instanceof CIM_ComputerSystem) {
			_tr.finest("CDFirmwareVersionHandler::mapDerivedProperties(): Got a CIM_ComputerSystem");
			CIM_ComputerSystem cs = (CIM_ComputerSystem)dataStructure;
			updateChangerDevice(cs);
		}
	}

	private void updateChangerDevice(CIM_ComputerSystem cs) {
		Set cds = cs.getChangerDevices();
		Iterator it = cds.iterator();
		while(it.hasNext()) {
			CIM_ChangerDevice cd = (CIM_ChangerDevice)it.next();
			// Each device's value is overwritten on every call with whatever the helper returns,
			// so an earlier value is not kept.
			cd.setR_FirmwareVersion(Common.getBestFirmwareVersionGuess(cd.getInstalledSoftware()));
		}
	}
}
