// Stand-in for the management server's node: one managed system (a host or a device) with its
// name, working address, type, subtypes, model, durable name, unique identifier, supported
// management protocols and client attributes, and the GUID the node manager gives it when it is
// stored. A new device stays pending with the objects to add along with it (its MROs) in its
// add queue until it is committed (DiscoveryController.identifyASystem).
package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.wmiproxymanager.CIMOMMRO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MxNode implements Cloneable {
	private MxGUID guid;
	private String name = "";
	private String workingAddress;
	private String deviceType = "Unknown";
	private String model = "";
	private ArrayList subTypes = new ArrayList();
	private String durableName;
	private String uniqueIdentifier;
	private LinkedHashMap protocols = new LinkedHashMap();
	private LinkedHashMap clientAttributes = new LinkedHashMap();
	private ArrayList deviceAddQueue = new ArrayList();
	private boolean devicePending;

	/** A copy whose lists and attributes can change without touching this node. */
	public Object clone() {
		try {
			MxNode n = (MxNode) super.clone();
			n.subTypes = new ArrayList(subTypes);
			n.protocols = new LinkedHashMap(protocols);
			n.clientAttributes = new LinkedHashMap(clientAttributes);
			n.deviceAddQueue = new ArrayList(deviceAddQueue);
			return n;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Null until the node manager stores the node. */
	public MxGUID getGUID() { return guid; }
	public void setGUID(MxGUID guid) { this.guid = guid; }
	/** The key of the GUID, 0 while the node is not stored. */
	public int getDeviceKey() { return guid == null ? 0 : (int) guid.getKey(); }

	public String getName() { return name; }
	public String getNameString() { return name; }

	/** Node names are not empty and have no blanks. */
	public void setDeviceName(String name) throws MxInvalidNodeNameException {
		if (name == null || name.length() == 0 || !name.equals(name.replaceAll("\\s", "")))
			throw new MxInvalidNodeNameException("not a valid node name: \"" + name + "\"");
		this.name = name;
	}

	/** The name, or the working address while the node has no name. */
	public String getDeviceNameStandard() { return name.length() > 0 ? name : workingAddress; }

	public String getWorkingAddress() { return workingAddress; }
	public void setWorkingAddress(String address) { workingAddress = address; }
	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String type) { deviceType = type; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public List getDeviceSubTypes() { return subTypes; }

	public void addDeviceSubType(String subType) {
		if (!subTypes.contains(subType))
			subTypes.add(subType);
	}

	public String getDurableName() { return durableName; }
	public void setDurableName(String durableName) { this.durableName = durableName; }
	public String getUniqueIdentifier() { return uniqueIdentifier; }
	public void setUniqueIdentifier(String id) { uniqueIdentifier = id; }

	public void addProtocolSupport(MgmtProtoType_t protocol, String version) {
		protocols.put(protocol.toString(), version);
	}

	/** Null when the node has no such attribute. */
	public String getClientAttribute(String key) { return (String) clientAttributes.get(key); }
	public void setClientAttribute(String key, String value) { clientAttributes.put(key, value); }

	public void addObjectToDeviceAddQueue(CIMOMMRO mro) { deviceAddQueue.add(mro); }
	public void setDevicePending() { devicePending = true; }

	/** Empties the add queue and ends the pending state; returns what the queue held. */
	public List takeDeviceAddQueue() {
		List queued = deviceAddQueue;
		deviceAddQueue = new ArrayList();
		devicePending = false;
		return queued;
	}

	public String toString() {
		return "MxNode[" + guid + " " + name + (workingAddress == null ? "" : " @" + workingAddress)
				+ " type=" + deviceType + " subtypes=" + subTypes + " model=" + model
				+ " durableName=" + durableName + " uniqueId=" + uniqueIdentifier
				+ " protocols=" + protocols + " attributes=" + clientAttributes
				+ (devicePending ? " pending, to add: " + deviceAddQueue : "") + "]";
	}
}
