/*
 * Builds a WbemCollection from an XML parameters file by acting as the SAX content handler for a
 * Xerces parser. startElement resets a buffer or reads attributes. characters gathers element text
 * into _sChars. endElement copies the gathered values into the WbemTraversal on top of _stTrav, or
 * into the collection. Traversal elements nest: each one is pushed when it opens, and when it
 * closes it is popped and appended to its parent's dependents, or to the collection's top-level
 * traversals if no Traversal is still open. Because all of this state lives in instance fields,
 * one instance should run one parse at a time.
 */
package com.hp.storage.dc;

import java.util.Stack;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class parses the parameters file into a data structure for the user.
 */

public class WbemParser extends DefaultHandler {
   private static final String sVersion = "01.04.00";
   /**
    * Incremented when a Traversal opens and decremented when it closes, so it tracks how deeply
    * Traversal elements are nested.
    */
   private int _nLevel = 0;               // Sax parser nesting level
   private WbemCollection _wc;            // holds object graph data
   /**
    * Holds the traversals still being built; the top is the innermost open Traversal, and child
    * elements write into it by popping, setting and pushing it back.
    */
   private Stack _stTrav;                 // used while parsing data
   private Stack _stFlags = new Stack();  // role flags of the open Traversal elements
   /**
    * Holds the property names for the AssocPropList or ClassPropList that is currently open; both
    * list types share this one buffer.
    */
   private Vector _vProp;                 // used while parsing data
   private Vector _vHandlers = null;      // used while parsing data
   private Vector _vKey;                  // used while parsing data
   private Vector _vVersion;              // used while parsing data
   private Vector _vProfile;              // used while parsing data
   /**
    * Holds text only for the elements whose start resets it; endElement reads it when that element
    * closes.
    */
   private String _sChars;                // used while parsing data

   /**
    * Set when the current Traversal has an AssocPropList; bThis and bThat then record whether
    * ThisRole and ThatRole closed after that point.
    */
   private boolean bAssociationData = false;
   private boolean bThis = false;
   private boolean bThat = false;
   /**
    * Stitch attributes are gathered here at the element's start and checked at its end before
    * being applied to the traversal.
    */
   private int nSide;
   private String sSide;
   private String sProp;
   private String sAssoc;
   private String sRole;
   private int nAttrCount;
   private boolean bStitchError;
   private String sStitchErrorTxt;

	/**
	 * Exits with 2 when no file argument is given, with 1 when parse returns null, and with 0
	 * after printing the collection.
	 */
	public static void main(String argv[]) {
		if (argv.length == 0) {
			System.exit( 2 );
		}
		WbemParser wp = new WbemParser();

		WbemCollection wc = wp.parse(argv[0]);
		if (wc == null) {
			System.exit( 1 );
		}

		System.out.println("Here comes the data");
		System.out.println(wc.toString());
		
		System.exit(0);
	}
	/**
	 * Parse errors are printed, not thrown, so the caller gets whatever collection was built so
	 * far with its error set, or null if the root element was never reached.
	 */
	public WbemCollection parse (String sXmlFile) { 
		XMLReader reader = new SAXParser();
		try {
			// Turning off both external-entity features keeps the parser from loading external
			// entities that the XML refers to.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setContentHandler(this);
			reader.parse(sXmlFile);
		}
		catch(Exception e) {
			e.printStackTrace();
			// _wc is still null if the failure happened before the root element started, so there
			// is nowhere to record the error.
			if (_wc != null) {
				_wc.setError(1);
				_wc.setErrorTxt(e.toString());
			}
		}
		return _wc;
	}
	public void characters(char[] ch, int start,int length) {
		// SAX may deliver one text node in several chunks, so each chunk is appended rather than
		// assigned.
		_sChars += new String(ch, start, length);
	}
   public void startElement(String namespace, String name, String rawname, 
      Attributes attrs) {
      int i;
      String sName;
      boolean bKey;

		// The root element creates a new collection and resets the traversal stack, the nesting
		// level and the handler list.
		if (name.equals("WBEMCollection")) {
			_wc = new WbemCollection();
			_stTrav = new Stack();
			_nLevel = 0;
			_vHandlers = null;

			_wc.setError(0);
			_wc.setErrorTxt("");

		} else if (name.equals("Traversal")) {
			// Role flags are per Traversal; the parent's are kept until the nested one ends.
			_stFlags.push(new boolean[] { bAssociationData, bThis, bThat });
			bAssociationData = false;
			bThis = false;
			bThat = false;
			_stTrav.push(new WbemTraversal());
			_nLevel++;

		} else if (name.equals("AssocPropList")) {
			_vProp = new Vector();
			// Marks the enclosing traversal as carrying association data, which makes ThisRole and
			// ThatRole mandatory when the Traversal closes.
			bAssociationData = true;

		} else if (name.equals("ClassPropList")) {
			_vProp = new Vector();
			// Only ClassPropList starts a new key list; AssocPropList resets just _vProp.
			_vKey = new Vector();

		} else if (name.equals("ProfileList")) {
			_vVersion = new Vector();
			_vProfile = new Vector();

		} else if (name.equals("AssocName")) {
			_sChars = new String("");

		} else if (name.equals("ClassName")) {
			_sChars = new String("");

		} else if (name.equals("ThisRole")) {
			_sChars = new String("");

		} else if (name.equals("ThatRole")) {
			_sChars = new String("");

		} else if (name.equals("Name")) {
			_sChars = new String("");

		} else if (name.equals("InputClass")) {
			_sChars = new String("");

		} else if (name.equals("InputDescr")) {
			_sChars = new String("");

		} else if (name.equals("DerivedPropertyHandler")) {
			if (attrs != null) {
				sName = null;
				for(i = 0; i < attrs.getLength(); i++) {
					String sAttrName = attrs.getLocalName(i); // Attr name 
					// When the parser reports no local name, the qualified name is used instead;
					// the other attribute loops do the same.
					if ("".equals(sAttrName)) {
						sAttrName = attrs.getQName(i);
					}
					if ("name".equals(sAttrName)) {
						sName = attrs.getValue(i);
					}
				}
				if (sName != null) {
					// Handler names build up across the whole document, and the collection is
					// given the accumulated vector after each name is added.
					if (_vHandlers == null) {
						_vHandlers = new Vector();
					}
					_vHandlers.add(sName);

					if (_wc != null) {
						_wc.setDerivedPropertyHandlers(_vHandlers);
					}
				}
			}

		} else if (name.equals("Prop")) {
			if (attrs != null) {
				sName = "";
				bKey = false;
				for(i = 0; i < attrs.getLength(); i++) {
					String sAttrName = attrs.getLocalName(i); // Attr name 
					if ("".equals(sAttrName)) {
						sAttrName = attrs.getQName(i);
					}
					if ("name".equals(sAttrName)) {
						sName = attrs.getValue(i);
					}
					if ("key".equals(sAttrName)) {
						// Compared in lower case, so key="TRUE" or key="True" also marks the
						// property as a key.
						if("true".equals(attrs.getValue(i).toLowerCase())) {
							bKey = true;
						}
					}
				}
				// A Prop without a name attribute is recorded as "". A key property is added to
				// both lists.
				_vProp.add(sName);
				if (bKey == true) {
					_vKey.add(sName);
				}
				sName = "";
				bKey = false;
			}

		} else if (name.equals("Profile")) {
			if (attrs != null) {
				for(i = 0; i < attrs.getLength(); i++) {
					String sAttrName = attrs.getLocalName(i); // Attr name 
					if ("".equals(sAttrName)) {
						sAttrName = attrs.getQName(i);
					}
					if ("name".equals(sAttrName)) {
						// Names and versions are appended independently, so the two lists line up
						// by index only if every Profile has both attributes.
						_vProfile.add(attrs.getValue(i));
					}
					if ("version".equals(sAttrName)) {
						_vVersion.add(attrs.getValue(i));
					}
				}
			}

		} else if (name.equals("Stitch")) {
			if (attrs != null) {
				sSide  = "";
				sProp  = "";
				sAssoc = "";
				sRole  = "";
				nAttrCount = 0;
				bStitchError = false;

				for(i = 0; i < attrs.getLength(); i++) {
					String sAttrName = attrs.getLocalName(i); // Attr name 
					if ("".equals(sAttrName)) {
						sAttrName = attrs.getQName(i);
					}
					// Every attribute is counted, including unrecognised ones, and this count
					// drives the minimum checks in endElement.
					nAttrCount++;
					if ("side".equals(sAttrName)) {
						sSide = attrs.getValue(i);
						// Maps "strong" to STITCH_STRONG and "weak" to STITCH_WEAK; any other
						// value is reported as an error.
						if (sSide.equals("strong")) {
							nSide = WbemTraversal.STITCH_STRONG;
						} else if (sSide.equals("weak")) {
							nSide = WbemTraversal.STITCH_WEAK;
						} else {
							bStitchError = true;
							sStitchErrorTxt = "Invalid side specified for " +
								"a stitching: " + sSide;
						}
					} else if ("prop".equals(sAttrName)) {
						sProp = attrs.getValue(i);
					} else if ("assoc".equals(sAttrName)) {
						sAssoc = attrs.getValue(i);
					} else if ("role".equals(sAttrName)) {
						sRole = attrs.getValue(i);
					} else {
						bStitchError = true;
						sStitchErrorTxt = "An invalid stitch " +
							 "attribute was encountered: " + sAttrName;
					}
				}
			} else {
				bStitchError = true;
				sStitchErrorTxt = " Must have attributes with a " +
				"Stitch element.";
			}
		}
	}
	public void endElement(String namespace, String name, String rawname) {
		String[] asClassProps;
		String[] asClassKeys;
		String[] asAssocProps;
		WbemTraversal wa;
		WbemTraversal[] awaOld;
		WbemTraversal[] awaNew;
		WbemTraversal traversal;
		WbemTraversal parent;
		int i;

		if (name.equals("AssocPropList")) {
			// The Vector is copied into a String array, and the setter stores that array on the
			// open traversal.
			asAssocProps = new String[_vProp.size()];
			for(i = 0; i < _vProp.size(); i++) {
				asAssocProps[i] = (String)_vProp.get(i);
			}
			if (!_stTrav.empty()) {
				wa = (WbemTraversal)_stTrav.pop();
				wa.setAssocPropList(asAssocProps);
				_stTrav.push(wa);
			}
		} else if (name.equals("ClassPropList")) {
			asClassProps = new String[_vProp.size()];
			for(i = 0; i < _vProp.size(); i++) {
				asClassProps[i] = (String)_vProp.get(i); 
			}
			asClassKeys = new String[_vKey.size()];
			for(i = 0; i < _vKey.size(); i++) {
				asClassKeys[i] = (String)_vKey.get(i); 
			}
			// A ClassPropList outside any Traversal sets the collection's property list, and its
			// keys are not stored anywhere.
			if (_stTrav.empty()) {
				_wc.setClassPropList(asClassProps);
			} else {
				wa = (WbemTraversal)_stTrav.pop();
				wa.setClassPropList(asClassProps);
				wa.setClassKeyList(asClassKeys);
				_stTrav.push(wa);
			}
		} else if (name.equals("Traversal")) {
			traversal = (WbemTraversal)_stTrav.pop();

			// This check runs before the parent's flags are restored. ThisRole or ThatRole only
			// counts if it closed after the AssocPropList, so an earlier role element still
			// triggers the error.
			if (bAssociationData == true) {
				if ((bThis == false) || (bThat == false)){
					_wc.setError(1);
					_wc.setErrorTxt("ThisRole and ThatRole not set for " +
						"Association with data.");
				}
			}
			// Restores the enclosing Traversal's flags, which startElement saved, so that the
			// parent's check sees its own state.
			boolean[] abFlags = (boolean[])_stFlags.pop();
			bAssociationData = abFlags[0];
			bThis = abFlags[1];
			bThat = abFlags[2];
			// The array grows by one slot per finished traversal. For example, with two top-level
			// traversals already stored, a new array of three is built and the new one goes at
			// index 2.
			if (_stTrav.empty()) {
				awaOld = _wc.getTraversals();
				awaNew = new WbemTraversal[awaOld.length + 1];
				for(i = 0; i < awaOld.length; i++) {
					awaNew[i] = awaOld[i];
				}
				awaNew[awaOld.length] = traversal;

				_wc.setTraversals(awaNew);

			} else {
				parent = (WbemTraversal)_stTrav.pop();
				awaOld = parent.getDependents();
				awaNew = new WbemTraversal[awaOld.length + 1];
				for(i = 0; i < awaOld.length; i++) {
					awaNew[i] = awaOld[i];
				}
				awaNew[awaOld.length] = traversal;

				parent.setDependents(awaNew);
				_stTrav.push(parent);
			}
			_nLevel--;

		} else if (name.equals("AssocName")) {
			wa = (WbemTraversal)_stTrav.pop();
			wa.sAssocName = _sChars;
			_stTrav.push(wa);

		} else if (name.equals("ClassName")) {
			wa = (WbemTraversal)_stTrav.pop();
			wa.sClassName = _sChars;
			_stTrav.push(wa);

		} else if (name.equals("ThisRole")) {
			// A ThisRole that closes before any AssocPropList still sets the name, but does not
			// count toward the check at Traversal end.
			if (bAssociationData == true) {
				bThis = true;
			}
			wa = (WbemTraversal)_stTrav.pop();
			wa.sThisRole = _sChars;
			_stTrav.push(wa);

		} else if (name.equals("ThatRole")) {
			if (bAssociationData == true) {
				bThat = true;
			}
			wa = (WbemTraversal)_stTrav.pop();
			wa.sThatRole = _sChars;
			_stTrav.push(wa);

		} else if (name.equals("Name")) {
			_wc.setName(_sChars);

		} else if (name.equals("ProfileList")) {
			// The profile and version arrays are built separately and keep the order in which the
			// Profile attributes were read.
			String[] asProfiles = new String[_vProfile.size()];
			for(i = 0; i < _vProfile.size(); i++) {
				asProfiles[i] = (String)_vProfile.get(i);
			}
			_wc.setProfileList(asProfiles);

			String[] asVersions = new String[_vVersion.size()];
			for(i = 0; i < _vVersion.size(); i++) {
				asVersions[i] = (String)_vVersion.get(i);
			}
			_wc.setVersionList(asVersions);

		} else if (name.equals("InputClass")) {
			_wc.setInputClass(_sChars);

		} else if (name.equals("InputDescr")) {
			_wc.sInputDescription = _sChars;

		} else if (name.equals("WbemCollection")) {
			// nothing to do at the end of the collection
		
		} else if (name.equals("Stitch")) {
			// These checks run in order, and a later failure overwrites the message of an earlier
			// one. A weak stitch with side and prop has 2 attributes and passes; a strong stitch
			// with side, prop and assoc has only 3 and fails.
			if (sSide.equals("")) {
				bStitchError = true;
				sStitchErrorTxt = "No side specified for a stitching";
			}
			if (sSide.equals("strong") && nAttrCount < 4) {
				bStitchError = true;
				sStitchErrorTxt = "Not enough attributes for a strong stitch";
			}
			if (sSide.equals("weak") && nAttrCount < 2) {
				bStitchError = true;
				sStitchErrorTxt = "Not enough attributes for a weak stitch";
			}
			// On error the stitch is not applied to the traversal; instead the collection's error
			// flag and text are set.
			if (bStitchError) {
				_wc.setError(1);
				_wc.setErrorTxt(sStitchErrorTxt);
			} else {
				wa = (WbemTraversal)_stTrav.pop();
				wa.setStitch(nSide);
				wa.setStitchProp(sProp);
				wa.setStitchAssoc(sAssoc);
				wa.setStitchRole(sRole);
				_stTrav.push(wa);
			}
		}
	}
}
