// Stand-in for the management server's exception: an operation on a node the node manager does not hold.
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

public class MxInvalidNodeOperationException extends MxException {
	public MxInvalidNodeOperationException(String message) {
		super(message);
	}
}
