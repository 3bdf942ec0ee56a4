// Stand-in for the management server's view of an HBA: the driver, firmware and BIOS/FCode
// versions of a port controller, from the software identities linked to it (see Common).
package com.hp.mx.core.persistence.util.storage;

import com.hp.mx.core.persistence.databean.CIM_PortController;
import com.hp.mx.core.persistence.databean.DataBean;

import java.util.Iterator;
import java.util.Set;

public class HostBusAdapter
{
	private final Set software;

	public HostBusAdapter(CIM_PortController pc)
	{
		software = pc.getLinked("CIM_SoftwareIdentity");
	}

	public String getDriverVersion() { return version("2"); }
	public String getFirmwareVersion() { return version("10"); }
	public String getBIOSVersion() { return version("11"); }

	/** The version of the first software identity with that classification; null if none. */
	private String version(String sClassification)
	{
		for (Iterator it = software.iterator(); it.hasNext();)
		{
			DataBean sw = (DataBean) it.next();
			if (Common.isClassified(sw, sClassification))
				return Common.version(sw);
		}
		return null;
	}
}
