// Stand-in for the management server's exception: a transaction that cannot be used.
package com.hp.mx.core.daemon;

import com.hp.mx.exceptions.MxException;

public class MxInvalidTransactionException extends MxException {
	public MxInvalidTransactionException(String message) {
		super(message);
	}
}
