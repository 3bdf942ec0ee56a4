// Stand-in for the management server's WBEM connect utility: holds where and as whom to connect
// to a CIMOM, connects through the CIM client, and reports failures as negative WBEM error codes:
// -1 access denied, -2 connection failed (refused, unreachable, timed out), -8 invalid namespace,
// -90 other CIM error, -91 plain http while non-SSL is not allowed, -92 a required field is null.
// Tool tracing writes to standard output by verbosity: 3 basic steps, 5 also errors,
// 9 also exception details.
package com.hp.mx.core.utilities.wbem;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;

public class MxWBEMConnect
{
	private String sManagedSystem;
	private int nPort;
	private String sProtocol;
	private String sNamespace;
	private String sUser;
	private String sPasswd;
	private boolean bNonSSLEnabled = true;
	private boolean bTracing = false;
	private int nVerbosity = 0;
	private CIMClient client;
	private int nWBEMErrorCode = 0;

	public String getManagedSystem() { return sManagedSystem; }
	public void setManagedSystem(String s) { sManagedSystem = s; }
	public int getPort() { return nPort; }
	public String getProtocol() { return sProtocol; }
	public void setProtocol(String s) { sProtocol = s; }
	public String getNamespace() { return sNamespace; }
	public void setNamespace(String s) { sNamespace = s; }
	public String getUser() { return sUser; }
	public void setUser(String s) { sUser = s; }
	public void setPasswd(String s) { sPasswd = s; }
	public void setNonSSLEnabledFlag(boolean b) { bNonSSLEnabled = b; }
	public CIMClient getConnectHandle() { return client; }
	/** 0 after a successful connect, else the negative code of the last failure. */
	public int getWBEMErrorCode() { return nWBEMErrorCode; }

	public void setPort(int nPort, String sProtocol)
	{
		this.nPort = nPort;
		this.sProtocol = sProtocol;
	}

	public void enableToolTracing(boolean bEnable, int nVerbosity)
	{
		bTracing = bEnable;
		this.nVerbosity = nVerbosity;
	}

	private void trace(int nLevel, String s)
	{
		if (bTracing && nVerbosity >= nLevel)
			System.out.println("MxWBEMConnect: " + s);
	}

	/**
	 * Connects with the fields set and proves the connection with one enumeration, so bad
	 * credentials are found here.
	 * @return true when connected; getConnectHandle() then gives the client
	 */
	public boolean connect()
	{
		disconnect();
		nWBEMErrorCode = 0;
		if (sManagedSystem == null || sProtocol == null || sNamespace == null || sUser == null || sPasswd == null)
			nWBEMErrorCode = -92;
		else if (!bNonSSLEnabled && !sProtocol.equalsIgnoreCase("https"))
			nWBEMErrorCode = -91;
		else
		{
			String sUrl = sProtocol + "://" + sManagedSystem + ":" + nPort;
			trace(3, "connecting to " + sUrl + " namespace " + sNamespace + " as " + sUser);
			try
			{
				CIMClient c = new CIMClient(new CIMNameSpace(sUrl, sNamespace), sUser, sPasswd, 2);
				try
				{
					c.enumerateClassNames(new CIMObjectPath("CIM_ComputerSystem"), false);
				}
				catch (CIMException ce)
				{
					c.close();
					throw ce;
				}
				client = c;
				trace(3, "connected");
				return true;
			}
			catch (CIMException ce)
			{
				String sId = ce.getID();
				nWBEMErrorCode = "CIM_ERR_ACCESS_DENIED".equals(sId) ? -1
						: "CIMCLIENT_ERR_CONNECTION_FAILED".equals(sId) ? -2
						: "CIM_ERR_INVALID_NAMESPACE".equals(sId) ? -8 : -90;
				trace(5, "connection failed: " + sId);
				trace(9, "exception: " + ce);
			}
		}
		trace(5, "WBEM error code " + nWBEMErrorCode);
		return false;
	}

	/** True only when the CIMOM accepts the credentials; the connection is closed again. */
	public boolean checkAuthorization()
	{
		boolean bOk = connect();
		disconnect();
		return bOk;
	}

	public void disconnect()
	{
		if (client == null)
			return;
		try
		{
			client.close();
		}
		catch (CIMException ce)
		{
			trace(9, "exception on close: " + ce);
		}
		client = null;
	}
}
