// Stand-in for the management server's WBEM utilities: connect an MxWBEMConnect to a CIMOM with
// a credential, or to the device of a CIMOM MRO through its MAO.
package com.hp.mx.core.utilities.wbem;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.wmiproxymanager.CIMOMMAO;
import com.hp.mx.core.wmiproxymanager.CIMOMMRO;
import com.hp.mx.nodesecurity.MxCredential;

public class MxWBEMUtils
{
	/**
	 * Connects with the address, port, protocol and namespace already set on the connect object,
	 * as the user of the credential (sMaoType names the kind of access point, e.g. WBEM_CIMOM).
	 */
	public boolean connectToCIMOM(MxNode node, String sMaoType, MxCredential cred, MxWBEMConnect conn)
	{
		conn.setUser(cred == null ? null : cred.getUsername());
		conn.setPasswd(cred == null ? null : cred.getPassword());
		return conn.connect();
	}

	/**
	 * Connects to the MRO's device: address, port, protocol and credential of its MAO, in the
	 * MRO's namespace (the MAO's interop namespace when the MRO has none).
	 */
	public boolean connectToCIMOMByMRO(MxNode node, CIMOMMRO mro, MxWBEMConnect conn, boolean bNonSSLEnabled)
	{
		CIMOMMAO mao = mro.getMao();
		conn.setManagedSystem(mao.getIPAddress() == null ? null : mao.getIPAddress().trim());
		conn.setPort(mao.getPortNumber(), mao.getProtocol());
		conn.setNamespace(mro.getNameSpace() != null ? mro.getNameSpace() : mao.getInteropNameSpace());
		conn.setNonSSLEnabledFlag(bNonSSLEnabled);
		return connectToCIMOM(node, "WBEM_CIMOM", mao.getNodeCredential(), conn);
	}
}
