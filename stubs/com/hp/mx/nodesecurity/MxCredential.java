// Stand-in for the management server's node credential: user name and password for one
// protocol on one target node, optionally tied to a node GUID and a certificate name.
package com.hp.mx.nodesecurity;

import java.util.Arrays;

public class MxCredential
{
	private String sTargetNode;
	private String sProtocol;
	private String sUsername;
	private String sPassword;
	private String sGuid;
	private String sCertName;

	public MxCredential(String sTargetNode, String sProtocol, String sUsername, String sPassword)
	{
		this(sTargetNode, sProtocol, sUsername, sPassword, null, null);
	}

	public MxCredential(String sTargetNode, String sProtocol, String sUsername, String sPassword,
			String sGuid, String sCertName)
	{
		this.sTargetNode = sTargetNode;
		this.sProtocol = sProtocol;
		this.sUsername = sUsername;
		this.sPassword = sPassword;
		this.sGuid = sGuid;
		this.sCertName = sCertName;
	}

	public String getTargetNode() { return sTargetNode; }
	public String getProtocol() { return sProtocol; }
	public String getUsername() { return sUsername; }
	public String getPassword() { return sPassword; }
	public String getCertName() { return sCertName; }
	public void setGuid(String sGuid) { this.sGuid = sGuid; }

	private Object[] fields()
	{
		return new Object[] { sTargetNode, sProtocol, sUsername, sPassword, sGuid, sCertName };
	}

	public boolean equals(Object o)
	{
		return o instanceof MxCredential && Arrays.equals(fields(), ((MxCredential) o).fields());
	}

	public int hashCode()
	{
		return Arrays.hashCode(fields());
	}

	/** The password is left out. */
	public String toString()
	{
		return "MxCredential[" + sProtocol + " " + sUsername + "@" + sTargetNode + " guid=" + sGuid + "]";
	}
}
