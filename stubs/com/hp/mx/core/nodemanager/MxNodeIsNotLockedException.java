// Stand-in for the management server's exception: a change to a node that was not locked for edit.
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

public class MxNodeIsNotLockedException extends MxException {
	public MxNodeIsNotLockedException(String message) {
		super(message);
	}
}
