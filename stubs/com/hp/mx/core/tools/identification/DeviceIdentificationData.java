// Stand-in for the management server's identification state: what the identifiers suggest for
// one node. Each suggestion of type, subtype and model carries a confidence; the type and the
// model are those of the most confident suggestion that names one (the first among equals).
// Subtypes, attributes, normalized unique identifiers and a time-out are gathered as reported.
package com.hp.mx.core.tools.identification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceIdentificationData {
	private String type;
	private String model;
	private int typeConfidence = Integer.MIN_VALUE;
	private int modelConfidence = Integer.MIN_VALUE;
	private final List suggestions = new ArrayList();
	private final List subTypes = new ArrayList();
	private final Map attributes = new LinkedHashMap();
	private final List normUniqueIDENTs = new ArrayList();
	private boolean timeOutOccurred;

	/** Type, subtype or model may be null; flag is recorded with the suggestion. */
	public void addIdStateInfo(String type, String subType, String model, int confidence, boolean flag) {
		suggestions.add("(" + type + ", " + subType + ", " + model + ", " + confidence + ", " + flag + ")");
		if (type != null && confidence > typeConfidence) {
			this.type = type;
			typeConfidence = confidence;
		}
		if (model != null && confidence > modelConfidence) {
			this.model = model;
			modelConfidence = confidence;
		}
		if (subType != null)
			addSubType(subType);
	}

	public void addSubType(String subType) {
		if (!subTypes.contains(subType))
			subTypes.add(subType);
	}

	public void addIdAttribute(String name, String value) { attributes.put(name, value); }
	public void addNormUniqueIDENTToList(String id) { normUniqueIDENTs.add(id); }
	public void setTimeOutOccurred(boolean b) { timeOutOccurred = b; }

	public String getType() { return type; }
	public String getModel() { return model; }
	public List getSubTypes() { return subTypes; }
	public boolean isTimeOutOccurred() { return timeOutOccurred; }

	public String toString() {
		return "DeviceIdentificationData[type=" + type + " model=" + model + " subtypes=" + subTypes
				+ " attributes=" + attributes + " uniqueIds=" + normUniqueIDENTs
				+ " timeOut=" + timeOutOccurred + " suggestions=" + suggestions + "]";
	}
}
