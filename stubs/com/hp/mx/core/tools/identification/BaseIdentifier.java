// Stand-in for the management server's base of identification plug-ins. The server makes an
// identifier and calls identifyNode with the node and a state object; the identifier reports
// how the current target went through status keys, kept in the order appended.
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.MxNode;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseIdentifier {
	private final List curTargetStatus = new ArrayList();

	public abstract void identifyNode(MxNode deviceObject, DeviceIdentificationData stateObject);

	public abstract String getUniqueIdentifierFromSystem(MxNode deviceObject);

	protected void appendCurTargetStatus(String status) {
		curTargetStatus.add(status);
	}

	public List getCurTargetStatus() {
		return curTargetStatus;
	}
}
