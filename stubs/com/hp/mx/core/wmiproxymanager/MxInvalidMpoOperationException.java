// Stand-in for the management server's exception: an operation not allowed on a management path object.
package com.hp.mx.core.wmiproxymanager;

import com.hp.mx.exceptions.MxException;

public class MxInvalidMpoOperationException extends MxException {
	public MxInvalidMpoOperationException(String message) {
		super(message);
	}
}
