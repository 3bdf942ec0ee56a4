// Stand-in for the management server's SNMP varbind in a response: the id the request gave the
// OID, the OID answered, and the value with its type, or an error (time-out, no such name).
package com.hp.mx.core.protocol.snmp;

public class SnmpResponseVarBind {
	/** The agent did not answer (no agent data for the address). */
	public static final int REQUEST_TIMED_OUT_ERROR = -1;
	/** The agent has no such OID, or none after it for a get-next (SNMP error status noSuchName). */
	static final int NO_SUCH_NAME_ERROR = 2;

	private final int id;
	private final String oid;
	private final String type;
	private final String value;
	private final int error;

	SnmpResponseVarBind(int id, String oid, String type, String value, int error) {
		this.id = id;
		this.oid = oid;
		this.type = type;
		this.value = value;
		this.error = error;
	}

	int getId() { return id; }
	public boolean isError() { return error != 0; }
	/** Null for an error. */
	public String getValue() { return value; }

	/** OCTETSTRING for text and hex strings, OBJECTID for OIDs, else the agent's type in capitals. */
	public String getValueType() {
		if (type == null)
			return null;
		if (type.equals("STRING") || type.equals("Hex-STRING"))
			return "OCTETSTRING";
		return type.equals("OID") ? "OBJECTID" : type.toUpperCase();
	}

	/** The value of an OID varbind, written without a leading dot; null for other types. */
	public String getOidValue() { return "OID".equals(type) ? value : null; }

	/** The error code of an error, else the value when it is a whole number, else 0. */
	public int getIntValue() {
		if (error != 0)
			return error;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String toString() {
		return "[" + id + "] " + oid + " = " + (error != 0 ? "error " + error : type + ": " + value);
	}
}
