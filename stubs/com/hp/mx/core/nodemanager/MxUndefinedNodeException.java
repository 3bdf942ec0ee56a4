// Stand-in for the management server's exception: no node matches the look-up.
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

public class MxUndefinedNodeException extends MxException {
	public MxUndefinedNodeException(String message) {
		super(message);
	}
}
