package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.CIM_StorageVolume;

import java.util.Iterator;
import java.util.Set;

/**
 * Subclass OperationalStatusValueHandler to set status of all the components of the array  
 *
 */
public class StorageStatusHandler extends OperationalStatusValueHandler {

	@Override
	protected void updateStatusValues(CIM_ComputerSystem cs) {
		// The system's own status is converted first, then volumes, then controllers.
		cs.setR_OperationalStatus(convertArray(cs.getOperationalStatus()));
		Set volumes = cs.getStorageVolumes();
		// Volumes are null-checked but controllers are not, so a null controller set throws here.
		if (volumes != null) {
			for (Iterator vi = volumes.iterator(); vi.hasNext();) {
				CIM_StorageVolume vol = (CIM_StorageVolume) vi.next();
				vol.setR_OperationalStatus(convertArray(vol.getOperationalStatus()));
			}
		}
		// Set Operational status for Array Controllers. Everything below this point has to get
		// it from their parent
		Set controllers = cs.getControllers();
		// Ports take their status through the parent class from each controller's port set.
		for (Iterator it = controllers.iterator(); it.hasNext();) {
			CIM_ComputerSystem c_cs = (CIM_ComputerSystem) it.next();
			c_cs.setR_OperationalStatus(convertArray(c_cs.getOperationalStatus()));
			super.setPortStatuses(c_cs.getPorts());			
		}
	}
}
