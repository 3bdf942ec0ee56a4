// Stand-in for the management server's management protocol type: a typesafe enumeration of the
// protocols a node can be managed with.
package com.hp.mx.core.nodemanager;

public class MgmtProtoType_t {
	public static final MgmtProtoType_t WBEM_PROTO = new MgmtProtoType_t("WBEM");

	private final String name;

	private MgmtProtoType_t(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
