// Stand-in for the management server's exception: a management path object (MPO) that is not valid.
package com.hp.mx.core.wmiproxymanager;

import com.hp.mx.exceptions.MxException;

public class MxInvalidMpoException extends MxException {
	public MxInvalidMpoException(String message) {
		super(message);
	}
}
