// Stand-in for the management server's SNMP stack: get and get-next requests to the agent of a
// node. The agent is a device; its data is a walk-style file <dir>/<address>.walk, with dir the
// setting SnmpAgentDataDir (default stubs/snmp) and address the node's working address, one
// "<oid> = <TYPE>: <value>" line per object, e.g. ".1.3.6.1.2.1.1.5.0 = STRING: switch1".
// A node without agent data does not answer: each OID gets a time-out varbind.
package com.hp.mx.core.protocol.snmp;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.database.GlobalSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class SnmpRequest {
	/** Orders OIDs ("1.3.6.1.2.1.1.5.0") by their numbers, as an agent walks them. */
	private static final Comparator OID_ORDER = new Comparator() {
		public int compare(Object a, Object b) {
			String[] x = ((String) a).split("\\."), y = ((String) b).split("\\.");
			for (int i = 0; i < Math.min(x.length, y.length); i++) {
				int c = Long.valueOf(x[i]).compareTo(Long.valueOf(y[i]));
				if (c != 0)
					return c;
			}
			return x.length - y.length;
		}
	};

	private final MxNode node;
	private String[] asn1Numbers = new String[0];
	private SnmpResponse response = new SnmpResponse();

	public SnmpRequest(MxNode node) {
		this.node = node;
	}

	/** The OIDs to ask for, blank-separated, each followed by its varbind id: ".1.3.6.1.2.1.1.5.0[1]". */
	public void setAsn1Numbers(String numbers) {
		asn1Numbers = numbers.trim().split("\\s+");
	}

	public void SnmpGet() {
		send(false);
	}

	public void SnmpGetNext() {
		send(true);
	}

	public SnmpResponse getResponseVarbinds() {
		return response;
	}

	private void send(boolean next) {
		TreeMap agent = loadAgentData();
		response = new SnmpResponse();
		for (int i = 0; i < asn1Numbers.length; i++) {
			String s = asn1Numbers[i];
			int b = s.indexOf('[');
			String oid = s.substring(s.startsWith(".") ? 1 : 0, b);
			int id = Integer.parseInt(s.substring(b + 1, s.indexOf(']')));
			Map.Entry e = agent == null ? null : next ? agent.higherEntry(oid) : agent.ceilingEntry(oid);
			if (e != null && !next && !oid.equals(e.getKey()))
				e = null; // a get answers the OID itself only
			if (e == null)
				response.add(new SnmpResponseVarBind(id, oid, null, null, agent == null
						? SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR : SnmpResponseVarBind.NO_SUCH_NAME_ERROR));
			else {
				String[] v = (String[]) e.getValue();
				response.add(new SnmpResponseVarBind(id, (String) e.getKey(), v[0], v[1], 0));
			}
		}
	}

	/** OID -> {type, value}; null when the node has no agent data. */
	private TreeMap loadAgentData() {
		String address = node.getWorkingAddress();
		File f = new File(GlobalSettings.getProperty("SnmpAgentDataDir", "stubs/snmp"), address + ".walk");
		if (address == null || !f.isFile())
			return null;
		TreeMap agent = new TreeMap(OID_ORDER);
		try {
			BufferedReader in = new BufferedReader(new FileReader(f));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					int eq = line.indexOf(" = ");
					if (eq < 0)
						continue;
					String oid = line.substring(0, eq).trim(), rest = line.substring(eq + 3).trim();
					int colon = rest.indexOf(": ");
					String type = colon < 0 ? "STRING" : rest.substring(0, colon);
					String value = colon < 0 ? rest : rest.substring(colon + 2).trim();
					if (type.equals("STRING") && value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
						value = value.substring(1, value.length() - 1);
					else if (type.equals("Hex-STRING"))
						value = value.replaceAll("\\s", "");
					else if (type.equals("OID") && value.startsWith("."))
						value = value.substring(1);
					agent.put(oid.startsWith(".") ? oid.substring(1) : oid, new String[] { type, value });
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return agent;
	}
}
