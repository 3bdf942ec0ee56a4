// Stand-in for the management server's SNMP response: the varbinds of one request.
package com.hp.mx.core.protocol.snmp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnmpResponse {
	private final List varBinds = new ArrayList();

	void add(SnmpResponseVarBind vb) {
		varBinds.add(vb);
	}

	/** The varbind of the OID the request numbered id, or null. */
	public SnmpResponseVarBind findById(int id) {
		for (Iterator i = varBinds.iterator(); i.hasNext();) {
			SnmpResponseVarBind vb = (SnmpResponseVarBind) i.next();
			if (vb.getId() == id)
				return vb;
		}
		return null;
	}

	public String toString() {
		return varBinds.toString();
	}
}
