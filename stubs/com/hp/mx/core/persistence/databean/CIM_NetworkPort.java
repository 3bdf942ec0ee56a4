// Stand-in for the management server's data bean of a CIM_NetworkPort row (see DataBean), FC ports
// included.
package com.hp.mx.core.persistence.databean;

public class CIM_NetworkPort extends DataBean
{
	/** Names of the FC port type codes 10 to 18 of CIM_FCPort.PortType. */
	private static final String[] FC_PORT_TYPES = { "N", "NL", "F/NL", "Nx", "E", "F", "FL", "B", "G" };

	public CIM_NetworkPort()
	{
		super("CIM_NetworkPort");
	}

	public Long getNetworkPort_LUID() { return (Long) getAttribute(generatedKeyField()); }
	public Short[] getOperationalStatus() { return shorts("OperationalStatus"); }
	public void setR_OperationalStatus(String s) { setAttribute("r_OperationalStatus", s); }

	/** PortType by name: an FC code 10 to 18 as N ... G, any other value as it is stored. */
	public String getPortType()
	{
		Integer n = integer("PortType");
		return n != null && n.intValue() >= 10 && n.intValue() <= 18 ? FC_PORT_TYPES[n.intValue() - 10] : text("PortType");
	}
}
