// Stand-in for the management server's node subtype names.
package com.hp.mx.core.nodemanager;

public class NodeSubTypeMapper {
	public static final String SMI_SUBTYPE = "SMI";
	public static final String STORAGE_SUBTYPE = "Storage";
	public static final String STORAGE_ESSENTIALS_SUBTYPE = "StorageEssentials";
}
