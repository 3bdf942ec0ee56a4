package com.hp.storage.identification;

import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.controllers.MpoController;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.MgmtProtoType_t;
import com.hp.mx.core.nodemanager.MxDuplicateNodeException;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxInvalidNodeOperationException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeIsLockedException;
import com.hp.mx.core.nodemanager.MxNodeIsNotLockedException;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.nodemanager.NodeSubTypeMapper;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.tools.identification.BaseIdentifier;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.mx.core.tools.identification.IdentifierCoordinator;
import com.hp.mx.core.utilities.UniqueIdentifierUtility;
import com.hp.mx.core.utilities.wbem.MxWBEMConnect;
import com.hp.mx.core.utilities.wbem.MxWBEMUtils;
import com.hp.mx.core.wmiproxymanager.CIMOMMAO;
import com.hp.mx.core.wmiproxymanager.CIMOMMRO;
import com.hp.mx.core.wmiproxymanager.MpoCIMOMProfiles_t;
import com.hp.mx.core.wmiproxymanager.MxInvalidMpoException;
import com.hp.mx.core.wmiproxymanager.MxInvalidMpoOperationException;
import com.hp.mx.core.wmiproxymanager.MxUndefinedMpoException;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.wbemutil.CIMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;
import org.snia.wbem.client.CIMOMHandle;

/**
 * SMIIdentification class does the SMI work of identification. Concrete class
 * is instantiated by
 * {@link com.hp.mx.core.tools.identification.IdentifierCoordinator}.
 * identifyNode() is called from the controller and identification begins here.
 */
public class SMIIdentification extends BaseIdentifier implements
		MpoCIMOMProfiles_t {
	/**
	 * Static but assigned in every constructor from IdentifierCoordinator.myDebug, so all
	 * instances share whatever logger the last constructor saw.
	 */
	private static DebugSubsystem log = null;

	/**
	 * Shortened to the simple class name by the constructor; used only as a prefix in log
	 * messages.
	 */
	private String className = this.getClass().getName();

	/**
	 * Client attribute set on every node this class creates or merges; on the next identification
	 * pass its presence short-circuits identifyNode so the CIMOM is not queried again for that
	 * node.
	 */
	private static final String OURTAG = "SMIIdentificationTaggedThisNode";

	private static final String SMI_TYPE = "SMISetType";

	private static final String SMI_MODEL = "SMISetModel";

	private MxWBEMConnect wbemConnect = new MxWBEMConnect();
	private MxWBEMUtils wbemUtil = new MxWBEMUtils();

	// Maximum number of attempts to find a free name when adding a node to the cache
	private static final int MAX_ADD_ATTEMPTS = 42;
	
	/**
	 * Trims className to the part after the last dot, e.g.
	 * "com.hp.storage.identification.SMIIdentification" becomes "SMIIdentification".
	 */
	public SMIIdentification() {
		log = IdentifierCoordinator.myDebug;
		int idx = className.lastIndexOf(".");
		if (idx != -1)
			 className = className.substring(idx + 1);

	}

	/**
	 * Not implemented here...
	 * @param deviceObject 
	 * @return String null
	 */
	public String getUniqueIdentifierFromSystem(MxNode deviceObject) {
		// Always returns null; this identifier relies on CIM durable names rather than a
		// system-level unique ID.
		return null;
	}

	/**
	 * Identifies a node by contacting CIMOMs and comparing info with our node.
	 * @param deviceObject A node on the network that is either found via SNMP or manually populated.
	 * @param stateObject An object meant to contain the identified node information.
	 */
	public void identifyNode(MxNode deviceObject,
			DeviceIdentificationData stateObject) {
		// When the Storage Essentials connector setting is "true", this branch only re-applies SE
		// types and subtypes and returns before any CIMOM contact. Note that deviceObject is
		// dereferenced here before the null check further down.
		log.fine("WE ARE NOW ENTERING IDENTIFY NODE IN SMI IDENTIFICATION ");
		String methodName = className + ":identifyNode ";
		String isSEInstalled = GlobalSettings.getProperty("StorageEssentialsConnectorInstalled", "false");
		if ("true".equals(isSEInstalled)) {
			// If Storage Essentials connector is installed, ensure all the Storage Essentials subtypes get set
			// but disable identification otherwise
			if (deviceObject.getClientAttribute("SEID") != null && !"true".equals(GlobalSettings.getProperty("StorageEssentialsDontFixupSESubtype", "false"))) {
				log.fine("SMIIdentification - Found SEID tagged node, ensuring SE subtype persists.");
				stateObject.addSubType(NodeSubTypeMapper.STORAGE_ESSENTIALS_SUBTYPE.toString());
			}
			String seType = deviceObject.getClientAttribute("SEType");
			if (seType != null && !"true".equals(GlobalSettings.getProperty("StorageEssentialsDontFixupTypes", "false"))) {
				String type = null;
				String subtype = NodeSubTypeMapper.STORAGE_SUBTYPE.toString();
				// Confidence 5 is the same value the SMI paths use, so SE and SMI suggestions
				// carry equal weight.
				int confidence = 5;
				if ("Server".equals(seType)) {
					type = "Server";
				} else if ("Storage".equals(seType)) {
					type = "Storage";
				} else if ("Switch".equals(seType)) {
					type = "Switch";
				} else if ("TapeLibrary".equals(seType)) {
					type = "TapeLibrary";
				}

				// An SEType outside the four known values adds no type suggestion.
				if (type != null) {
				        log.fine("SMIIdentification - Found SEType tagged node, suggesting system type {0} and subtype {1}", new Object[]{type, subtype});
					stateObject.addIdStateInfo(type, subtype, null, confidence, true);
				}
			}
			log.fine("SMIIdentification - identification disabled since SE connector is installed.");
			appendCurTargetStatus("smi.seinstalled");
			return;
		}
		/*
		 * There are two types of systems that we deal with.
		 * 1. HBAProvider
		 * 2. CIM Computer Systems
		 *
		 * HBA providers get merged into the existing node, NOT created.
		 * 
		 * CIM Computer Systems create nodes OR are merged into an existing node.
		 * 
		 * Systems whose profiles are not in the supported list are ignored.
		 */
		
		if (deviceObject == null) {
			throw new IllegalArgumentException(
					"MxNode deviceObject can NOT BE NULL");
		}

		log.fine(methodName + deviceObject.getNameString() + " " + stateObject);

		// Reads the "SMI_TYPE" and "SMI_MODEL" client attributes that the earlier pass stored
		// before triggering re-identification. These are string literals, not the SMI_TYPE and
		// SMI_MODEL constants, whose values differ.
		if (deviceObject.getClientAttribute(OURTAG) != null) {
			log.fine(methodName + " " + deviceObject.getNameString()
					+ " was found by us -- keep we'll set its subtypes");
			log.fine(methodName + " " + deviceObject.getNameString()
					+ " setting type to "
					+ deviceObject.getClientAttribute("SMI_TYPE"));
			log.fine(methodName + " " + deviceObject.getNameString()
					+ " setting model to "
					+ deviceObject.getClientAttribute("SMI_MODEL"));

			// Both SMI and Storage subtypes are suggested with the remembered type and model, so a
			// tagged node keeps the values this class chose without reconnecting.
			stateObject.addIdStateInfo(deviceObject
					.getClientAttribute("SMI_TYPE"),
					NodeSubTypeMapper.SMI_SUBTYPE.toString(), deviceObject
							.getClientAttribute("SMI_MODEL"), 5, true);
			stateObject.addIdStateInfo(deviceObject
					.getClientAttribute("SMI_TYPE"),
					NodeSubTypeMapper.STORAGE_SUBTYPE.toString(), deviceObject
							.getClientAttribute("SMI_MODEL"), 5, true);
			return;
		}

		log.fine(methodName + " should we set a subtype "
				+ deviceObject.getGUID().getKey());

		// Get the services
		try {
			MpoController mpoc = MpoController.getDefaultController();
			List maoList = mpoc.getListofManagementPathsHosted(
					new MxCoreTransaction(), deviceObject.getGUID());
			log.fine(methodName
					+ " these are the MAOs on "
					+ deviceObject.getName().toString()
					+ " " + maoList);

			// An empty list records "not WBEM", but "smi.stidentifdone" is still appended at the
			// end.
			if (maoList.size() == 0) {
				appendCurTargetStatus("smi.notwbem");
			}
			
			Iterator i = maoList.iterator();
			while (i.hasNext()) {
				CIMOMMAO hostedPath = (CIMOMMAO) i.next();
				String ip = hostedPath.getIPAddress();
				String interopNameSpace = hostedPath.getInteropNameSpace();
				// MAOs without an interop namespace or a credential are skipped; profiles cannot
				// be queried without both.
				if (interopNameSpace != null) {
					if (hostedPath.getNodeCredential() != null) {
						String userName = hostedPath.getNodeCredential()
								.getUsername();
						// Empty or null username and password fall back to "administrator".
						userName = setDefaultIfNeeded(userName,
								"administrator");
						String password = hostedPath.getNodeCredential()
								.getPassword();
						password = setDefaultIfNeeded(password, "administrator");
						int port = hostedPath.getPortNumber();
						
						try {
							log.fine(methodName + ip + " " + interopNameSpace
									+ " " + port);
							// A CIMException from one CIMOM is logged and recorded in the status,
							// and the loop moves on to the next MAO.
							identifyDevicesOnCIMOM(deviceObject, hostedPath, ip,
									Integer.toString(port, 10),
									interopNameSpace, userName, password, stateObject);
						} catch (CIMException e) {
							log.error("Failed to communicate with CIMOM " + ip
									+ " port: " + port + " ID " + e.getID());
							log.exception(e);
							appendCurTargetStatus("smi.noresponse," + e.getMessage());
						}
					} else {
						log.panic("Node credential is null on " + hostedPath + ". Moving on to next CIMOMMAO.");
					}
				} else {
					log.fine("Interopnamespace we get from MAO (IP="+ip+") is NULL! Moving on to next node.");
				}
			}
		} catch (MxObjectPersistenceException e) {
			log.panic(e);
			appendCurTargetStatus("smi.notwbem");
		} catch (MxUndefinedNodeException e) {
			log.panic(e);
			appendCurTargetStatus("smi.notwbem");
		}
		appendCurTargetStatus("smi.stidentifdone");
	}

	/**
	 * Returns defaultThis when setThis is null or "", otherwise setThis unchanged.
	 */
	private String setDefaultIfNeeded(String setThis, String defaultThis) {
		if (setThis == null || setThis.equals("")) {
			setThis = defaultThis;
		}
		return setThis;
	}

	/**
	 * uses wbem access point from MAO to connect to CIMOMHandle.
	 * @param deviceObject A node on the network that is either found via SNMP or manually populated.
	 * @param hostedPath The WBEM access point (MAO)
	 * @param ip IP of CIMOM
	 * @param port port of the CIMOM
	 * @param interopNameSpace name of interop namespace.
	 * @param userName username for CIMOM
	 * @param password password for CIMOM
	 * @param stateObject An object meant to contain the identified node
	 *            information.
	 * @return List of Strings that represent durable names of the devices identified
	 * @throws CIMException Access fails
	 * @throws MxObjectPersistenceException Access fails
	 * @throws MxUndefinedNodeException Access fails
	 */
	private List identifyDevicesOnCIMOM(MxNode deviceObject,
			CIMOMMAO hostedPath, String ip, String port,
			String interopNameSpace, String userName, String password, DeviceIdentificationData stateObject)
			throws CIMException, MxObjectPersistenceException,
			MxUndefinedNodeException {
		// Returns the durable names handled on this CIMOM. It also deletes this MAO's non-HBA MROs
		// whose managed node's durable name was not seen in this pass, so a partial enumeration of
		// the devices can remove paths; it deletes none when a profile could not be read.
		String methodName = className + ":identifyDevicesOnCIMOM ";

		DiscoveryController discoveryController = DiscoveryController
				.getDefaultController();

		log.fine(methodName + " -- next block.. connecting");
		MxNodeController mnc = MxNodeController.getDefaultController();

		// return values
		LinkedList rtn = new LinkedList();
		ArrayList managementURLS[] = null;
		// ssl is computed here but not used later in this method.
		boolean ssl = true;
		if (!hostedPath.getProtocol().equalsIgnoreCase("https")) {
			ssl = false;
		}

		CIMOMHandle client = connect(deviceObject, hostedPath);

		// An unreachable CIMOM yields an empty list, and the stale-MRO cleanup below is skipped.
		if (client == null)
			return rtn;

		// Have connection

		// Grab the registered profiles for this CC
		log.fine(methodName + "Grabbing registeredProfiles");
		List profiles = null;
		// False when a profile could not be read; the cleanup below is then skipped.
		boolean profilesRead = true;
		try {
			profiles = CIMUtil.getRegisteredProfiles(client);
		} catch (CIMException e) {
			log.fine(methodName
					+ "There are no profiles available on " + ip + " " + port);
			// With no profiles retrievable, durableNames stays empty and the cleanup below is
			// skipped.
			profiles = new LinkedList();
			profilesRead = false;
		}

		log.fine(methodName + "Profiles supported by this CIMOM: "
				+ profiles);

		// Kick out profiles we can't handle yet
		CIMUtil.filterProfiles(client, profiles, CIMUtil.SUPPORTED_SMI_PROFILES);
		if (profiles.size() == 0) {
			log.fine("None of the profiles were interesting to me");
			appendCurTargetStatus("smi.noprofiles");
		}
		HashSet durableNames = new HashSet();
		// What have we found?
		Iterator iProfiles = profiles.iterator();
		while (iProfiles.hasNext()) {
			CIMObjectPath profile = (CIMObjectPath) iProfiles.next();
			CIMInstance profileInstance = client.getInstance(profile, false,
					false, false, null);
			// A null instance skips the profile, and the cleanup below.
			if (profileInstance == null) {
				log.error(methodName + "Failed to retrieve a profile instance");
				profilesRead = false;
				continue;
			}
			String profileName = profileInstance.getProperty("RegisteredName")
					.getValue().toString();
			String profileVersion = profileInstance
					.getProperty("RegisteredVersion").getValue().toString();

			boolean isHba = false;
			// HBA profiles are detected by the substring "FC HBA" and merge into deviceObject
			// instead of creating a node.
			if (profileName.indexOf("FC HBA") != -1) {
				isHba = true;
			} else {
				isHba = false;
			}

			appendCurTargetStatus("smi.hasstoragedata");

			// Get the CS Path from the profile
			// Process the top level Systems under a profile.
			List devices = CIMUtil.getManagedElements(client, profile, isHba);
			log.fine(methodName + "Found these top level systems " + devices
					+ " on profile " + profile.getObjectName());
			Iterator iDevices = devices.iterator();
			while (iDevices.hasNext()) {
				String prodName = null;
				CIMObjectPath devicePath = (CIMObjectPath) iDevices.next();
				CIMInstance devInst = client.getInstance(devicePath, false,
						false, false, null);
				if (devInst == null) {
					log.warning(devicePath
							+ " did not have a device instance associated with it.");
					continue;
				}
				// Could return null
				String elementName = (String) CIMUtil.getValue(devInst,
						"ElementName");
				String durableName = (String)CIMUtil.getValue(devInst,
						"Name");
				// durableNames gathers every system found across all profiles; the cleanup below
				// compares against this set.
				durableNames.add(durableName);
				if (elementName == null) {
					elementName = durableName;
				}
				// Spaces become underscores before the name is compared with or assigned to node
				// names.
				elementName = spacesToUnderscores(elementName);

				log.fine(methodName + "ElementName and DurableName "
						+ elementName + " " + durableName);
				MxNode node = null;
				// Each device gets its own transaction for lookup, rename and modify; a fresh one
				// is used for the MPO and identification steps.
				MxCoreTransaction tx = new MxCoreTransaction();
				boolean brandNewMxNode = false;
				try {
					// HBAProviders get merged not created.
					// I am adding the subtypes for SMI and Storage here.
					if (isHba) {
						node = deviceObject;
						log.fine("Setting type and subtype on: " + elementName + " BTW it is an HBA provider");
						stateObject.addIdStateInfo("Server", NodeSubTypeMapper.SMI_SUBTYPE.toString(), null, 5, true);
						stateObject.addIdStateInfo("Server", NodeSubTypeMapper.STORAGE_SUBTYPE.toString(), null, 5, true);
					} else {
						CIMInstance ciProd = getProduct(client, devicePath); // Could
						// return
						// null
						if (ciProd != null) {
							prodName = ciProd.getProperty("Name").getValue()
									.toString();
						} else {
							log.finer(methodName + "Failed to get ProductName");
						}
						//Look up by durable name/uid
						node = getOrNull(mnc, durableName, tx, profileName
								.toUpperCase(), elementName, prodName);
						
						if (node == null) {
							brandNewMxNode = true;

							node = new MxNode();
							node.setDurableName(durableName);
							log.fine(methodName + "Created an mxnode! " + elementName + " uid: "  + durableName);
						}
						
						// Non-mergeable names get a "-N" suffix when another node already holds
						// the name. The durable-name check in makeNameUnique keeps a node's
						// existing name unchanged.
						if (!isNameMergable(profileName, prodName)) {
							log.fine(methodName + " " + elementName + " is not mergable, so making name unique");
							elementName = makeNameUnique(durableName, elementName);
						}

						// Set some baseline data on the node
						setType(profileName, node);
						setSMIAndStorageSubType(node);
						if (!node.getNameString().equals(elementName)) {
							// Existing nodes must be renamed through the controller with a
							// before-and-after copy. A new node only has its name set, since it is
							// not stored until addNodeToCache.
							if (!brandNewMxNode) {
								log.fine(methodName + " Named Changed from "+node.getNameString() + " to " + elementName);
								MxNode orig = (MxNode) node.clone();
								node.setDeviceName(elementName);
								mnc.renameNode(tx, orig, node);
							} else {
								node.setDeviceName(elementName);
							}
						}
						log.fine(methodName + "SMI Ident. is setting the uniqueID on this node " + node.getNameString() + "  " + node.getDurableName());
						node.setUniqueIdentifier(durableName);
					}  // End dealing with the not HBA stuff.
					node.addProtocolSupport(MgmtProtoType_t.WBEM_PROTO, "1.0");

					managementURLS = getManagementURLS(devicePath, client);

					// When merging with an existing node, the model is left alone so the
					// SNMP-derived model is not overwritten.
					if (brandNewMxNode || !isNameMergable(profileName, prodName)) {
						// Don't set this if we're merging...
						// Or it might CHANGE my model
						if (prodName != null) {
							node.setModel(prodName);
						}
					}
					try {
						// We modify a node when it is an HBA or already existed
						if (isHba || !brandNewMxNode) {
							log.fine(methodName + "Modifying " + elementName);
							mnc.modifyNode(tx, node, false);
						}
					} catch (MxInvalidTransactionException e) {
						log.panic(e);
					} catch (MxObjectPersistenceException e) {
						log.panic(e);
					} catch (MxDuplicateNodeException e) {
						log.panic(e);
					} catch (MxNodeIsNotLockedException e) {
						log.panic(e);
					} catch (MxInvalidNodeOperationException e) {
						log.panic(e);
					}
					
					CIMOMMRO mro = null;
					try {
						// Returns null when an equivalent MRO already exists; that case also
						// updates the stored credential if it differs.
						mro = createMROIfNeeded(devicePath, hostedPath,
								profileName, profileVersion, node);
					} catch (MxObjectPersistenceException e) {
						log.panic(e);
					} catch (MxUndefinedNodeException e) {
						log.panic(e);
					}
					// A new node whose MRO could not be made is not added; the next pass tries again.
					if (brandNewMxNode && mro == null) {
						continue;
					}
					// Tag the node so that the next rounds of identification
					// know it was found by us
					tx = new MxCoreTransaction();
					// The tag must be set before identifyASystem below so the re-identification
					// returns early through the OURTAG branch.
					node.setClientAttribute(OURTAG, "true");

					if (!isHba) {
						if (brandNewMxNode) {
							log.finer(methodName
									+ "MxNode is new and Not an HBA so add the MRO to t "
									+ node);
							//need to make sure not making node that already exists
							addNodeToCache(node, profileName, prodName, elementName);
							// The credential and the MRO are pointed at the GUID assigned when the
							// node was added to the cache; it is read after addNodeToCache for
							// that reason.
							mro.getNodeCredential().setGuid(node.getGUID().toString());
							mro.setNodeGUID(node.getGUID());
							node.addObjectToDeviceAddQueue(mro);
							node.setDevicePending();
							setPreferredManagementURL(node, managementURLS);
						} else {
							if (mro != null) {
								MpoController.getDefaultController().addMpo(tx,
										mro);
							}
						}
						log.fine("Triggerng another identification...");
						// Stored so that the tagged branch of identifyNode can replay the type and
						// model on the next pass.
						node.setClientAttribute("SMI_TYPE", node.getDeviceType());
						node.setClientAttribute("SMI_MODEL", node.getModel());
						discoveryController.identifyASystem(tx, node, false);
					} else {
						// This is an HBA provider
						if (mro != null) {
							MpoController.getDefaultController().addMpo(tx, mro);
						}
					}
				} catch (MxException e) {
					log.panic(e);
				}
				rtn.add(durableName);
				
				//this makes sure that existing nodes get a management path
				if (!brandNewMxNode) {
					setPreferredManagementURL(node, managementURLS);
				}
			}
		}

		// Remove any extras...
		if (!profilesRead)
			return rtn;
		List mrosFromThisProxy = MpoController.getDefaultController()
				.getListofManagementPathsManaged(new MxCoreTransaction(),
						deviceObject.getGUID());
		log.fine(methodName + "Found this many existing MROS " + mrosFromThisProxy.size()
				+ ":" + mrosFromThisProxy);
		log.fine(methodName + "Found these Durable Names " + durableNames.size()
				+ ":" + durableNames);
		
		// Only MROs carrying at least one supported SMI profile are candidates for removal.
		mrosFromThisProxy = filterOtherPeoplesMROs(mrosFromThisProxy);
		// Iterate through all the MRO's on this CIMOM and remove the ones whose
		// device was not found this time.
		Iterator i = mrosFromThisProxy.iterator();
		while (i.hasNext()) {
			CIMOMMRO mro = (CIMOMMRO) i.next();
			// Deletion is limited to MROs on this same MAO; paths through other CIMOMs are
			// untouched.
			if (mro.getMao().equals(hostedPath)) {
				// We mustn't delete HBA MROs, their durable names won't match.
				if (!contains(mro.getProfileList(), "HBA")) {
					int nodeKey = mro.getNodeKey();
					MxNode managedNode = null;
					try {
						managedNode = MxNodeController.getDefaultController()
								.getNodeByKey(nodeKey);
					} catch (MxUndefinedNodeException e1) {
						log.panic(e1);
					} catch (MxObjectPersistenceException e1) {
						log.panic(e1);
					}
					// If the node lookup above failed, managedNode is null and the MRO is kept.
					if (managedNode != null && !durableNames.contains(managedNode.getDurableName())) {
						try {
							log.fine(methodName
									+ "Deleting MRO between "
									+ deviceObject.getNameString() + " and "
									+ managedNode.getNameString());
							log.fine("\t because "
									+ managedNode.getDurableName()
									+ " was not in our found list");
							log.fine("\t BTW it has a namespace of "
									+ mro.getNameSpace());
							MpoController.getDefaultController().removeMpo(
									new MxCoreTransaction(), mro, false);
						} catch (MxUndefinedMpoException e) {
							log.panic(e);
						} catch (MxInvalidTransactionException e) {
							log.panic(e);
						} catch (MxInvalidMpoOperationException e) {
							log.panic(e);
						}
					}
				} else {
					log.fine(methodName
							+ "We don't delete HBA MROS their durable names won't match");
				}
			} else {
				log.fine(methodName + " We won't delete " + mro
						+ " because it is on a different CIMOM");
			}
		}
		return rtn;
	}

	/**
	 * Keeps an MRO when any one of its profile names is in SUPPORTED_SMI_PROFILES; the loop stops
	 * at the first match so each MRO is added at most once.
	 */
	private List filterOtherPeoplesMROs(List mrosFromThisProxy) {
		String methodName = className + ":filterOtherPeoplesMROs ";
		List rtn = new LinkedList();
		log.finest(methodName + "We are going to filter out any profiles not in this list " +
				CIMUtil.SUPPORTED_SMI_PROFILES);
		
		Iterator i = mrosFromThisProxy.iterator();
		while (i.hasNext()) {
			CIMOMMRO mro = (CIMOMMRO)i.next();
			List profiles = mro.getProfileList();
			boolean keptOne = false;
			Iterator iProfiles = profiles.iterator();
			while (iProfiles.hasNext() && !keptOne) {
				String profile = (String)iProfiles.next();
				if (CIMUtil.SUPPORTED_SMI_PROFILES.contains(profile)) {
					log.finest(methodName + profile + " We support this profile");
					rtn.add(mro);
					keptOne = true;
				} else {
					log.finest(methodName + profile + " This profile we do not like ");
				}
			}
		}
		return rtn;
	}

	/**
	 * True if any element contains value as a substring, e.g. "FC HBA" matches "HBA".
	 */
	private boolean contains(List list, String value) {
		Iterator i = list.iterator();
		while (i.hasNext()) {
			String s = (String) i.next();
			if (contains(s, value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retries the cache insert up to MAX_ADD_ATTEMPTS (42) times, renaming to elementName-1,
	 * elementName-2, and so on after each duplicate. After the 42nd failure it rethrows the last
	 * MxDuplicateNodeException.
	 */
	private void addNodeToCache(MxNode node, String profileName,
			String prodName, String elementName)
			throws MxInvalidTransactionException, MxObjectPersistenceException,
			MxInvalidNodeNameException, MxInvalidIPAddressException,
			MxDuplicateNodeException {
		boolean duplicate = true;
		int attempt = 0;
		MxDuplicateNodeException lastDuplicate = null;
		while (duplicate && attempt < MAX_ADD_ATTEMPTS) {
			try {
				MxNodeController.getDefaultControllerNoEx()
						.addNodeToCacheForDiscovery(
								new MxCoreTransaction(), node);
				duplicate = false;
			} catch (MxDuplicateNodeException mxe) {
				// Need to make the name unique
				if (isNameMergable(profileName, prodName)) {
					// Something went wrong...
					// Merging will prevent the insertion, so why can't I 
					// find a node?
					log.error("oh oh... someone else has this in the cache already.. so we can't merge with them?");
				}
				lastDuplicate = mxe;
				attempt++;
				// The suffix is built from the original elementName, so names do not stack up like
				// "x-1-2".
				node.setDeviceName(elementName + "-" + attempt);
				duplicate = true;
			}
		}
		if (attempt == MAX_ADD_ATTEMPTS && lastDuplicate != null) {
			log.error("SMIIdentification:addNodeToCache Failed to add node to cache because somehow it was already there");
			throw lastDuplicate;
		}
	}

	/**
	 * Order matters: a profile name containing both "SWITCH" and "ARRAY" becomes Switch. Profiles
	 * that match none of the three leave the type unchanged.
	 */
	private void setType(String profileName, MxNode mx) {
		profileName = profileName.toUpperCase();
		if (profileName.indexOf("SWITCH") != -1) {
			mx.setDeviceType("Switch");
		} else if (profileName.indexOf("ARRAY") != -1) {
			mx.setDeviceType("Storage");
		} else if (profileName.indexOf("STORAGE LIBRARY") != -1) {
			mx.setDeviceType("TapeLibrary");
		}
	}

	private void setSMIAndStorageSubType(MxNode mx) {
		mx.addDeviceSubType(NodeSubTypeMapper.SMI_SUBTYPE.toString());
		// We will also set the STORAGE subtype here.
		mx.addDeviceSubType(NodeSubTypeMapper.STORAGE_SUBTYPE.toString());
	}

	/**
	 * Returns the first CIM_Product reached through the first CIM_PhysicalPackage found, or null
	 * when either association is empty.
	 */
	private CIMInstance getProduct(CIMOMHandle ch, CIMObjectPath copCS)
			throws CIMException {
		// Follow CIM_ComputerSystemPackage from the computer system to its
		// CIM_PhysicalPackage, then CIM_ProductPhysicalComponent to the
		// CIM_Product. We will get the product this is representing.

		Enumeration eCsp = CIMUtil.associatorNames(ch, copCS,
				"CIM_ComputerSystemPackage", "CIM_PhysicalPackage", null, null);
		if (eCsp.hasMoreElements()) {
			CIMObjectPath copCsp = (CIMObjectPath) eCsp.nextElement();
			Enumeration ePpc = ch.associators(copCsp,
					"CIM_ProductPhysicalComponent", "CIM_Product", null, null,
					false, false, null);
			// take the first one.
			if (ePpc.hasMoreElements()) {
				return (CIMInstance) ePpc.nextElement();
			}
		}
		return null;
	}

	/**
	 * Takes elementName and runs it through the node controller to ensure that it is unique.
	 * @param durableName DurableName of device
	 * @param elementName name (found via ElementName property on MPO) to be appended with a numeric suffix in order to ensure uniqueness.
	 * @return the same elementName with a possibly added hyphen and numeric suffix in order to make it unique.
	 * @throws MxObjectPersistenceException Access fails
	 * @throws MxNodeIsLockedException Access fails
	 * @throws MxInvalidTransactionException Access fails
	 */
	private synchronized String makeNameUnique(String durableName, String elementName)
			throws MxObjectPersistenceException,
			MxNodeIsLockedException, MxInvalidTransactionException {
		String nameToTest = null;

		/*
		 * If the node with this durable name already has the name, keep it.
		 */
		MxNode mxNode = mxNodeExistsByDurableName(durableName);
		// A node whose durable name already owns elementName keeps it, so a device does not get
		// renamed to "x-1" because of itself. The lookup fetches that node with lock=true.
		if(mxNode != null && mxNode.getName().equals(elementName)){
			return mxNode.getName().toString();
		}
		
		boolean validNameYet = false;
		int id = 0;
		nameToTest = elementName;
		// Loops until a name is free, with no upper bound: "x", then "x-1", "x-2", and so on.
		while(!validNameYet)
		{
			mxNode = mxNodeExistsByName(nameToTest);
			if (mxNode == null) {
				validNameYet = true;
			} else {
				id++;
				nameToTest = elementName + "-" + id;
			}
		}

		return nameToTest;
	}

	/**
	 * Attempts to find MxNode by durableName, locks it for edit if already present.
	 * 
	 * @param durableName durableName to use in query
	 * @return MxNode locked for edit with durableName, or null
	 * @throws MxObjectPersistenceException Access fails
	 * @throws MxNodeIsLockedException Access fails
	 * @throws MxInvalidTransactionException Access fails
	 */
	private MxNode mxNodeExistsByDurableName(String durableName)
			throws MxObjectPersistenceException, MxNodeIsLockedException, MxInvalidTransactionException {
		MxCoreTransaction tx = new MxCoreTransaction();
		MxNodeController mnc = MxNodeController.getDefaultController();
		try {
			// The true argument requests the node locked for edit, per this method's contract.
			return mnc.getNodeByDurableName(tx, durableName, true);
		} catch (MxUndefinedNodeException e) {
			return null;
		}
	}
	
	/**
	 * method to see if an MxNode object exists for the name.
	 * 
	 * @param name name to be used in query if MxNode already exists with nodeOrHostName equal to name
	 * @return the found MxNode or null
	 * @throws MxObjectPersistenceException if DB access screws up
	 */
	private MxNode mxNodeExistsByName(String name)
			throws MxObjectPersistenceException {
		MxNodeController mnc = MxNodeController.getDefaultController();
		try {
			return mnc.getNodeByNodeOrHostName(name, false);
		} catch (MxUndefinedNodeException e) {
			return null;
		} catch (MxInvalidNodeNameException e) {
			return null;
		}
	}

	private CIMOMMRO createMROIfNeeded(CIMObjectPath devicePath,
			CIMOMMAO hostedPath, String profileName, String profileVersion,
			MxNode mx) throws MxObjectPersistenceException,
			MxUndefinedNodeException, MxInvalidMpoException,
			MxInvalidMpoOperationException, MxUndefinedMpoException,
			MxInvalidTransactionException {
		String methodName = className + ":findOrCreateMRO ";

		MxCoreTransaction tx = new MxCoreTransaction();
		List existingMros = MpoController.getDefaultController().getListofManagementPathsManaging(tx, mx.getGUID());

		// If an MRO already exists for this CIM CS and the same MAO
		// (WBEM Access Point) then no point creating a duplicate one
		
		CIMOMMRO mro = new CIMOMMRO();
		mro.setNameSpace(devicePath.getNameSpace());
		mro.setMao(hostedPath);
		mro.addProfile(profileName);
		mro.setCimCSPath(devicePath.toString());
		mro.setVersion(profileVersion);
		MxGUID guid = mx.getGUID();

		log.fine(methodName + "Setting profile to " + profileName);
		log.fine(methodName + "Setting CimCSPath to " + devicePath.toString());
		log.fine(methodName + "Setting MRNodeGUID to " + guid);
		mro.setNodeGUID(guid);

		MxCredential tempCred = hostedPath.getNodeCredential();
		log.fine("Setting credential to " + tempCred);
		MxCredential mxcred = new MxCredential(tempCred.getTargetNode(),
				tempCred.getProtocol(), tempCred.getUsername(), tempCred
						.getPassword(), (guid == null ? null : guid.toString()), tempCred.getCertName());

		mro.setNodeCredential(mxcred);

		if (isInList(existingMros, mro)) {
			return null; // if one already exists then just return
			// null to the caller
		}
		return mro;
	}

	/**
	 * Checks whether an equivalent MRO already exists; if so, its credential
	 * is updated when it differs.
	 * @param existingMros MROs already managing the node
	 * @param mro the candidate MRO
	 * @return true if an equivalent MRO exists
	 */
	private boolean isInList(List existingMros, CIMOMMRO mro)
			throws MxObjectPersistenceException, MxUndefinedNodeException,
			MxInvalidMpoException, MxInvalidMpoOperationException,
			MxInvalidTransactionException, MxUndefinedMpoException {

		String methodName = className + ":isInList ";
		log.finest(methodName + "Is this: " + getString(mro) + " equal (size) "
				+ existingMros.size() + "\n");
		Iterator iExistingMros = existingMros.iterator();
		while (iExistingMros.hasNext()) {
			CIMOMMRO eMro = (CIMOMMRO) iExistingMros.next();

			if (eMro.isEquivalent(mro)) {
				log.finest(methodName + "\t" + getString(eMro)
						+ "\n\t yes the same");
				if (!mro.getNodeCredential().equals(eMro.getNodeCredential())) {
					eMro.setNodeCredential(mro.getNodeCredential());
					MpoController.getDefaultController().modifyMpo(
							new MxCoreTransaction(), eMro);
				}

				return true;
			}
			log.finest(methodName + "\t" + getString(eMro)
					+ "\n\t no different");

		}
		return false;
	}

	private String getString(CIMOMMRO mro) {
		StringBuffer sb = new StringBuffer(200);
		sb.append(" getNameSpace: " + mro.getNameSpace());
		sb.append(" getCimCSPath: " + mro.getCimCSPath());
		sb.append(" getMao: " + mro.getMao());
		sb.append(" getNodeCredential: " + mro.getNodeCredential());
		sb.append(" getProfileList: " + mro.getProfileList());
		sb.append(" getVersion: " + mro.getVersion());
		return sb.toString();
	}

	/**
	 * @param text
	 *            text to search
	 * @param part
	 *            to look for in text
	 * @return true if part is in text, otherwise false
	 */
	private boolean contains(String text, String part) {
		if (text.indexOf(part) != -1) {
			return true;
		}
		return false;
	}

	// We are looking for products that can be merged with SNMP
	private static HashSet possibleSNMPProductNames = null;

	/**
	 * Reads config/identification/MergableNames relative to the working directory. Each trimmed
	 * line is one product name; a missing file leaves the set empty.
	 */
	private static void loadMergableNames() throws IOException {

		File f = new File("config" + File.separator + "identification"
				+ File.separator + "MergableNames");

		if (f.exists()) {
			try (BufferedReader br = new BufferedReader(new FileReader(f))) {

				String line = br.readLine();
				while (line != null) {
					line = line.trim();
					possibleSNMPProductNames.add(line);

					line = br.readLine();
				}
			} catch (FileNotFoundException e) {
				log.panic(e);
			}
		}
	}

	/**
	 * Returns an existing node with the durable name, and for ID matches the normalized unique ID,
	 * already set on it; returns null when nothing matches.
	 */
	private MxNode getOrNull(MxNodeController mnc, String durableName,
			MxCoreTransaction tx, String profileName, String elementName,
			String prodName) throws MxObjectPersistenceException {
		boolean checkForNameMerge = false;
		MxNode rtn = null;
		checkForNameMerge = isNameMergable(profileName, prodName);

		if (checkForNameMerge) {
			// Logged at error level, although this is a normal lookup step.
			log.error(prodName + " does one exist out there?  by the name of " + elementName);
			rtn = mxNodeExistsByName(elementName);
			log.error(prodName + " does one exist out there? " + (rtn != null));
			if(rtn != null) {
				rtn.setDurableName(durableName);
				return rtn;
			}
		}

		String normId = UniqueIdentifierUtility.normalizeUniqueID(durableName,
				true, true);
		try {
			rtn = mnc.getNodeByNormUniqueIDENT(normId);
		} catch (MxUndefinedNodeException e) {
			MxNode tmpNode = new MxNode();
			tmpNode.setUniqueIdentifier(normId);
			tmpNode.setDurableName(durableName);
			try {
				rtn = mnc.getNodeByUniqueIdentifiers(tx, tmpNode);
			} catch (MxUndefinedNodeException ee) {
				return null;
			}
		}
		// Reached only when one of the lookups succeeded.
		rtn.setUniqueIdentifier(normId);
		rtn.setDurableName(durableName);
		return rtn;
	}
	
	/**
	 * Loads the name list lazily on the first call. A switch or library profile (case-insensitive)
	 * is mergeable only when prodName appears exactly in MergableNames.
	 */
	private synchronized boolean isNameMergable(String profileName, String prodName) {
		if (possibleSNMPProductNames == null) {
			possibleSNMPProductNames = new HashSet();
			try {
				loadMergableNames();
			} catch (IOException e) {
				// A read failure leaves a partly filled set, and the file is not read again
				// because the set is no longer null.
				log.error("Error while reading mergable namelist: config/identifcation/MergableNames");
				// that's okay.
			}
		}
	
		boolean checkForNameMerge = false;
		profileName = profileName.toUpperCase();
		if ((contains(profileName, "SWITCH") || contains(profileName,
				"LIBRARY"))
				&& possibleSNMPProductNames.contains(prodName)) {
			checkForNameMerge = true;
		}
		return checkForNameMerge;
	}

	private String spacesToUnderscores(String elementName) {
		return elementName.replace(' ', '_');
	}

	/**
	 * Returns two parallel lists: index 0 holds AccessInfo URLs and index 1 holds their element
	 * names. A null element name reuses the previous entry's value, so the lists stay the same
	 * length.
	 */
	private ArrayList[] getManagementURLS(CIMObjectPath devicePath,
			CIMOMHandle client) {
		ArrayList urls[] = new ArrayList[2];
		urls[0] = new ArrayList();
		urls[1] = new ArrayList();
		// Grab the Management URL
		String methodName = className + ":fetchAndSetURL ";
		log.finer(methodName + "Looking for access points on " + devicePath);
		Enumeration eSAP = null;
		try {
			eSAP = CIMUtil.associatorNames(client, devicePath,
					"CIM_SAPAvailableForElement",
					"CIM_RemoteServiceAccessPoint", null, null);
		} catch (CIMException e) {
			log.fine(methodName + "Error grabbing CIM_SAPAvailableForElement on " +
					devicePath.toString() + " " + e.getMessage());
		}
		String sAccessInfo = null;
		String sElementName = null;
		while (eSAP != null && eSAP.hasMoreElements()) {
			try {
				CIMObjectPath rsapCop = 
					(CIMObjectPath) eSAP.nextElement();
				CIMInstance ciAccessInfo = client.getInstance(
						rsapCop, false, false, false, null);
				Object accessInfo = 
					CIMUtil.getValue(ciAccessInfo, "AccessInfo");
				Object elementName = 
					CIMUtil.getValue(ciAccessInfo, "ElementName");
				// Access points without AccessInfo are skipped entirely, so the lists stay
				// aligned.
				if (accessInfo == null) {
					log.warning(methodName + "accessInfo is null for devicePath "
							+ devicePath);
				} else {
					sAccessInfo = accessInfo.toString().trim();
					if (elementName != null) {
						sElementName = elementName.toString().trim();
					}
					urls[0].add(sAccessInfo);
					urls[1].add(sElementName);
					log.fine(methodName + "Found this URL: " + sAccessInfo + " use to launch " + sElementName);
				}
			} catch (CIMException e) {
				log.finer(methodName
						+ "Failed to get SAPAvailableForElement association");
			}
		}
		return urls;
	}
	
	private void setPreferredManagementURL(MxNode device, ArrayList urls[]) {
		String methodName = 
			SMIIdentification.class.getName() + ":setPreferredManagementURL ";
		log.enter(methodName);

		SMIIdentificationUtil.setPreferredManagementURL(device, urls, "SMI_S");

		log.exit(methodName);
	}

	/**
	 * Connects to the CIMOM described by the MAO.
	 * @param node the node whose working address is used
	 * @param mao Has connection parameters
	 * @return connection stream, or null if connecting failed.
	 */
	private CIMOMHandle connect(MxNode node, CIMOMMAO mao) {
		// Returns a handle only after a test enumeration of CIM_ComputerSystem succeeds; any
		// failure yields null.
		CIMOMHandle client = null;
		CIMClient cc = null;
		
		// wbemConnect is an instance field that each call reconfigures, so calls on one instance
		// must not run concurrently.
		wbemConnect.setPort(mao.getPortNumber(), mao.getProtocol());
		wbemConnect.setProtocol(mao.getProtocol());
		// The node's working address is used as the managed system, not the MAO's IP address.
		wbemConnect.setManagedSystem(node.getWorkingAddress());
		wbemConnect.setNamespace(mao.getInteropNameSpace());
		boolean isConnectionOkay = wbemUtil.connectToCIMOM(node, "WBEM_CIMOM", mao.getNodeCredential(), wbemConnect);
		
		log.fine("Is connection OK? " + isConnectionOkay);
		if(isConnectionOkay) {
			cc = wbemConnect.getConnectHandle();
		}
		
		if (cc != null) {
			// Test the connection with a simple enumeration
			try {
				// 60000 ms, so one unresponsive call fails after one minute.
				cc.setTimeout(60000);
				cc.enumerateClassNames(
						new CIMObjectPath("CIM_ComputerSystem"), false);
				
				client = 
					cc;
		    } catch (CIMException ce) {
				log.error("Exception creating CIMClient." + ce.getMessage());
				log.exception(ce);
			}
		}
		return client;
	}
}
