// Stand-in for the management server's exception: another node already has the name.
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

public class MxDuplicateNodeException extends MxException {
	public MxDuplicateNodeException(String message) {
		super(message);
	}
}
