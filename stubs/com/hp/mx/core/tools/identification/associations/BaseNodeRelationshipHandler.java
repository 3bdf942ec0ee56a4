// Stand-in for the management server's base of node association handlers. The server makes a
// handler for a node and calls its cleanUpAssociationData, getAssociationData and
// loadAssociationDataFromDb; the handler reaches the association store through
// myNodeRelationshipManager, which it sets itself.
package com.hp.mx.core.tools.identification.associations;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;

public abstract class BaseNodeRelationshipHandler {
	protected NodeAssociationsManager myNodeRelationshipManager;

	public BaseNodeRelationshipHandler(MxNode device) {
	}
}
