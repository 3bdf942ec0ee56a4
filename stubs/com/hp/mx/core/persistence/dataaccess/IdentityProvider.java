// Stand-in for the management server's identity provider: hands out the LUIDs (row ids) that
// DataOperations gives to the rows it inserts (set with DataOperations.setIdProvider).
package com.hp.mx.core.persistence.dataaccess;

public interface IdentityProvider
{
	/** The LUID for a new row holding persistableObject. */
	Long identity(Object persistableObject);
}
