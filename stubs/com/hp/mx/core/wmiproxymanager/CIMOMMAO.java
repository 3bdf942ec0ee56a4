// Stand-in for the management server's CIMOM management access object (MAO): the WBEM access
// point of a CIMOM (address, port, protocol, interop namespace and credential).
package com.hp.mx.core.wmiproxymanager;

import com.hp.mx.nodesecurity.MxCredential;

public class CIMOMMAO
{
	private String sIPAddress;
	private int nPortNumber;
	private String sProtocol;
	private String sInteropNameSpace;
	private MxCredential nodeCredential;

	public String getIPAddress() { return sIPAddress; }
	public void setIPAddress(String s) { sIPAddress = s; }
	public int getPortNumber() { return nPortNumber; }
	public void setPortNumber(int n) { nPortNumber = n; }
	public String getProtocol() { return sProtocol; }
	public void setProtocol(String s) { sProtocol = s; }
	public String getInteropNameSpace() { return sInteropNameSpace; }
	public void setInteropNameSpace(String s) { sInteropNameSpace = s; }
	public MxCredential getNodeCredential() { return nodeCredential; }
	public void setNodeCredential(MxCredential c) { nodeCredential = c; }

	/** Two MAOs are the same access point when address, port and interop namespace match. */
	public boolean equals(Object o)
	{
		if (!(o instanceof CIMOMMAO))
			return false;
		CIMOMMAO m = (CIMOMMAO) o;
		return nPortNumber == m.nPortNumber && String.valueOf(sIPAddress).equalsIgnoreCase(String.valueOf(m.sIPAddress))
				&& String.valueOf(sInteropNameSpace).equalsIgnoreCase(String.valueOf(m.sInteropNameSpace));
	}

	public int hashCode()
	{
		return String.valueOf(sIPAddress).toLowerCase().hashCode() + nPortNumber;
	}

	public String toString()
	{
		return "CIMOMMAO[" + sProtocol + "://" + sIPAddress + ":" + nPortNumber + " " + sInteropNameSpace + "]";
	}
}
