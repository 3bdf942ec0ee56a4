// Stand-in for the management server's exception: a node address that is not valid.
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

public class MxInvalidIPAddressException extends MxException {
	public MxInvalidIPAddressException(String message) {
		super(message);
	}
}
