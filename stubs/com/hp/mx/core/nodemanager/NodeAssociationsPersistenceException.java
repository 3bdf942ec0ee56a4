// Stand-in for the management server's exception: the node association store cannot keep the change.
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

public class NodeAssociationsPersistenceException extends MxException {
	public NodeAssociationsPersistenceException(String message) {
		super(message);
	}
}
