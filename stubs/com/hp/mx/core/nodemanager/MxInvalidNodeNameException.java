// Stand-in for the management server's exception: a node name that is empty or contains blanks.
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

public class MxInvalidNodeNameException extends MxException {
	public MxInvalidNodeNameException(String message) {
		super(message);
	}
}
