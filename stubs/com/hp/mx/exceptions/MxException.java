// Stand-in for the management server's base exception: every checked exception of its node
// manager, MPO controller and transactions extends it.
package com.hp.mx.exceptions;

public class MxException extends Exception {
	public MxException(String message) {
		super(message);
	}
}
