// Stand-in for the management server's exception: the MPO list does not hold the management path object.
package com.hp.mx.core.wmiproxymanager;

import com.hp.mx.exceptions.MxException;

public class MxUndefinedMpoException extends MxException {
	public MxUndefinedMpoException(String message) {
		super(message);
	}
}
