// Stand-in for the management server's system type manager post-processor interface: a custom
// identifier the server calls for a node found by SNMP whose sysObjectID matches the plug-in.
package com.hp.mx.core.tools.identification.systypmgr;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;

public interface STMPostProcIfc {
	void processNode(MxNode deviceObject, DeviceIdentificationData stateObject);
}
