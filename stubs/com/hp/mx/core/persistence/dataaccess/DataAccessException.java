// Stand-in for the management server's data store error, thrown by DataOperations and DataBean
// when a store operation cannot be done.
package com.hp.mx.core.persistence.dataaccess;

public class DataAccessException extends Exception
{
	public DataAccessException(String sMessage)
	{
		super(sMessage);
	}
}
