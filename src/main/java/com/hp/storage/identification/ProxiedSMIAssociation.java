package com.hp.storage.identification;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.mx.core.tools.identification.associations.BaseNodeRelationshipHandler;
import com.hp.mx.utilities.DebugSubsystem;

/**
* Class ProxiedSMIAssociation.java
*
*/
public class ProxiedSMIAssociation extends BaseNodeRelationshipHandler {
	/**
	 * Association handler that creates parent to child stubs and stores nothing of its own in
	 * getAssociationData.
	 */
	private String className = this.getClass().getName();
	private String associationType = null;
	private static final String cleanThisAssociationUp = "CIMOMMANAGESDEVICE";
	private static final DebugSubsystem log = new DebugSubsystem(ProxiedSMIAssociation.class);
	
	/**
	 * Constructor ProxiedSMIAssociation.
	 *
	 * @param d MxNode
	 */
	public ProxiedSMIAssociation(MxNode d) {
		super(d);
		String methodName = className + ":ProxiedSMIAssociation ";

		// associationType is still null here, because it is set only through setAssociationType
		// after construction.
		log.finest(methodName + " for device " + d.getName().toString() + " " + associationType);
	}	

	/**
	 * Method getAssociationData. Get and parse association data.
	 *
	 * @param d             MxNode
	 * @param idInfo        DeviceIdentificationData
	 */
	public void getAssociationData(MxNode d, DeviceIdentificationData idInfo) {
		String methodName = className + ":getAssociationData ";

		log.finest(methodName + " for device " + d.getName().toString() + " " + associationType);

		   // do nothing we just want to create the node association stubs between a parent node and
		   // the kids below.
	}
	
	/**
	 * Method cleanUpAssociationData.  Clean up data in database for the
	 *  device.
	 *
	 * @param d             MxNode
	 */
	public void cleanUpAssociationData(MxNode d) {
		String methodName = className + ":cleanUpAssociationData ";

		try {
			// The manager field is assigned here; loadAssociationDataFromDb uses the same field
			// and would meet a null if this never ran first.
			myNodeRelationshipManager = NodeAssociationsManager.getDefaultManager();

			// Removes both directions of the CIMOMMANAGESDEVICE association for the device,
			// whatever associationType holds.
			myNodeRelationshipManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceKey(),cleanThisAssociationUp);
		}catch (NodeAssociationsPersistenceException nape) {
			// A persistence failure is only printed to standard output, and cleanup goes on as if
			// it had worked.
			System.out.println(methodName+" Exception "+nape);
		}

	}
	
	/**
	 * Method loadAssociationDataFromDb.  Load the association data from our database.
	 *
	 * @param d             MxNode
	 * @return NodeAssociations
	 */
	public NodeAssociations loadAssociationDataFromDb(MxNode d) {
		String methodName = className + ":loadAssociationDataFromDb ";
		// The true argument is passed to the manager as given; the result comes straight from it.
		return myNodeRelationshipManager.getNodeAssociations(d.getDeviceKey(), true);
	}
	
	/**
	 * Method setAssociationType.
	 *
	 * @param associationType String
	 */
	public void setAssociationType(String associationType) {
		String methodName = className + ":setAssociationType ";
		this.associationType = associationType;
	}

	/**
	 * Method getUIStringToDisplayInList.
	 *
	 * @param associationType   String
	 * @param language          String
	 *
	 * @return String
	 */
	public String getUIStringToDisplayInList(String associationType, String language) {
		String methodName = className + ":getUIStringToDisplayInList ";
		// An empty string, as the association is shown only in the graphical view.
		return "";  // not needed since we are doing graphical view
	}

	/**
	 * Method shouldBeInList
	 *
	 * @param associationType   String
	 *
	 * @return boolean
	 */
	public boolean shouldBeInList(String associationType) {
		String methodName = className + ":shouldBeInList ";
		// Every association type is listed.
		return true;		// always show this
	}

	/**
	 * The tree is returned unchanged, and both nodes are ignored.
	 */
	public NodeAssociations buildContainerTree (NodeAssociations myAssoc, MxNode node1, MxNode node2) {
		String methodName = className + ":buildContainerTree ";
		return myAssoc;
	}
	
}
