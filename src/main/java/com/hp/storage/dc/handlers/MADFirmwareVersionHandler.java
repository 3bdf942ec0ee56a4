/*
 * Fills in a derived firmware version on each media access device of a computer system from the
 * software installed on that device, as chosen by Common.getBestFirmwareVersionGuess.
 * mapDerivedProperties rejects a null tracer, stores it in _tr, logs a null input and only
 * processes a CIM_ComputerSystem, which updateMediaAccessDevice walks device by device.
 */
package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.CIM_MediaAccessDevice;
import com.hp.mx.core.persistence.util.storage.Common;
import com.hp.storage.dc.DerivedPropertyHandler;
import com.hp.storage.dc.WbemTrace;

import java.util.Iterator;
import java.util.Set;

/**
  * Sets the firmware version of each media access device of the computer system based on the
  * software installed on that media access device.
  */
public class MADFirmwareVersionHandler implements DerivedPropertyHandler {

	/*
	 * Our trace object.
	 */
	private WbemTrace _tr = null;
	
	/**
	 * @see com.hp.storage.dc.DerivedPropertyHandler#mapDerivedProperties(java.lang.Object, com.hp.storage.dc.WbemTrace)
	 */
	public void mapDerivedProperties(Object dataStructure, WbemTrace tracer) {
		if(tracer == null) {
			throw new IllegalArgumentException("MADFirmwareVersionHandler::mapDerivedProperties(): " + 
				"WbemTrace object required");
		}
		_tr = tracer;

		if(dataStructure == null) {
			_tr.error("MADFirmwareVersionHandler::mapDerivedProperties(): Got a null data structure.");
			// Null data is only logged, and the method returns normally, unlike a null tracer,
			// which throws.
			return;
		}
		else if(dataStructure instanceof CIM_ComputerSystem) {
			_tr.finest("MADFirmwareVersionHandler::mapDerivedProperties(): Got a CIM_ComputerSystem");
			CIM_ComputerSystem cs = (CIM_ComputerSystem)dataStructure;
			updateMediaAccessDevice(cs);
		}
	}

	private void updateMediaAccessDevice(CIM_ComputerSystem cs) {
		Set mads = cs.getMediaAccessDevices();
		Iterator it = mads.iterator();
		while(it.hasNext()) {
			CIM_MediaAccessDevice mad = (CIM_MediaAccessDevice)it.next();
			// An empty device set leaves nothing changed; otherwise each device's value is
			// replaced on every call.
			mad.setR_FirmwareVersion(Common.getBestFirmwareVersionGuess(mad.getInstalledSoftware()));
		}
	}
}
