// Stand-in for the management server's CIMOM managed resource object (MRO): one device reached
// through a CIMOM access point (MAO), with the device's namespace and object path, its
// profiles and version, the GUID of the device's node and the credential used for it.
package com.hp.mx.core.wmiproxymanager;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.nodesecurity.MxCredential;

import java.util.ArrayList;
import java.util.List;

public class CIMOMMRO
{
	private CIMOMMAO mao;
	private String sNameSpace;
	private String sCimCSPath;
	private List profileList = new ArrayList();
	private String sVersion;
	private MxGUID nodeGUID;
	private MxCredential nodeCredential;

	public CIMOMMAO getMao() { return mao; }
	public void setMao(CIMOMMAO mao) { this.mao = mao; }
	public String getNameSpace() { return sNameSpace; }
	public void setNameSpace(String s) { sNameSpace = s; }
	public String getCimCSPath() { return sCimCSPath; }
	public void setCimCSPath(String s) { sCimCSPath = s; }
	public List getProfileList() { return profileList; }
	public void setProfileList(List l) { profileList = l; }
	public void addProfile(String s) { profileList.add(s); }
	public String getVersion() { return sVersion; }
	public void setVersion(String s) { sVersion = s; }
	public MxGUID getNodeGUID() { return nodeGUID; }
	public void setNodeGUID(MxGUID g) { nodeGUID = g; }
	public MxCredential getNodeCredential() { return nodeCredential; }
	public void setNodeCredential(MxCredential c) { nodeCredential = c; }

	/** Key of the managed node, -1 when no node is set. */
	public int getNodeKey()
	{
		return nodeGUID == null ? -1 : (int) nodeGUID.getKey();
	}

	/** Equivalent MROs reach the same device (namespace and object path) through the same MAO. */
	public boolean isEquivalent(CIMOMMRO m)
	{
		return m != null && (mao == null ? m.mao == null : mao.equals(m.mao))
				&& String.valueOf(sNameSpace).equalsIgnoreCase(String.valueOf(m.sNameSpace))
				&& String.valueOf(sCimCSPath).equals(String.valueOf(m.sCimCSPath));
	}

	public String toString()
	{
		return "CIMOMMRO[" + sCimCSPath + " via " + mao + " node=" + nodeGUID + " profiles=" + profileList + "]";
	}
}
