// Stand-in for the management server's exception: a node locked by another transaction.
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

public class MxNodeIsLockedException extends MxException {
	public MxNodeIsLockedException(String message) {
		super(message);
	}
}
