/*
 * Holds one node of the parsed traversal tree: an association with its roles and properties, a
 * class with its properties and keys, an optional stitch setting, and child traversals in
 * awtDependents. WbemParser fills these fields while reading the XML. toString walks the tree
 * recursively to produce an indented text dump.
 */
package com.hp.storage.dc;

/**
 * This class is one of the parser's data structures.
 */

public class WbemTraversal {

	public String sAssocName;
	/**
	 * Array fields start empty rather than null, so callers can loop over them without a null
	 * check unless a setter stored null.
	 */
	public String[] asAssocPropList = new String[0];
	public String sClassName;
	public String sThisRole;
	public String sThatRole;
	public String[] asClassPropList = new String[0];
	public String[] asClassKeyList = new String[0];
	/**
	 * Stitch kinds: STITCH_NONE leaves the stitch out of toString, and STITCH_STRONG also prints
	 * the stitch association and role.
	 */
	public static final int STITCH_NONE = 0;
	public static final int STITCH_WEAK = 1;
	public static final int STITCH_STRONG = 2;
	public int nStitch = STITCH_NONE;
	public String sStitchProp;
	public String sStitchAssoc;
	public String sStitchRole;

	public WbemTraversal[] awtDependents = new WbemTraversal[0];

	public String getAssocName() {
		return sAssocName;
	}
	public void setAssocName(String sAssocName_in) {
		sAssocName = sAssocName_in;
	}
	public String getThisRole() {
		return sThisRole;
	}
	public void setThisRole(String sThisRole_in) {
		sThisRole = sThisRole_in;
	}
	public String getThatRole() {
		return sThatRole;
	}
	public void setThatRole(String sThatRole_in) {
		sThatRole = sThatRole_in;
	}
	public String getClassName() {
		return sClassName;
	}
	public void setClassName(String sClassName_in) {
		sClassName = sClassName_in;
	}
	/**
	 * Returns the stored array itself, so changes made by the caller show up in this object.
	 */
	public String[] getAssocPropList() {
		return asAssocPropList;
	}
	/**
	 * Stores a copy of the given array, and null is stored as null; the other array setters work
	 * the same way.
	 */
	public void setAssocPropList(String[] asAssocPropList_in) {
		if (asAssocPropList_in == null) {
			asAssocPropList = null;
		} else {
			asAssocPropList = (String[])asAssocPropList_in.clone();
		}
	}
	public String[] getClassPropList() {
		return asClassPropList;
	}
	public void setClassPropList(String[] asClassPropList_in) {
		if (asClassPropList_in == null) {
			asClassPropList = null;
		} else {
			asClassPropList = (String[])asClassPropList_in.clone();
		}
	}
	public String[] getClassKeyList() {
		return asClassKeyList;
	}
	public void setClassKeyList(String[] asClassKeyList_in) {
		if (asClassKeyList_in == null) {
			asClassKeyList = null;
		} else {
			asClassKeyList = (String[])asClassKeyList_in.clone();
		}
	}
	public int getStitch() {
		return nStitch;
	}
	public void setStitch(int nStitch_in) {
		nStitch = nStitch_in;
	}
	public String getStitchProp() {
		return sStitchProp;
	}
	public void setStitchProp(String sStitchProp_in) {
		sStitchProp = sStitchProp_in;
	}
	public String getStitchAssoc() {
		return sStitchAssoc;
	}
	public void setStitchAssoc(String sStitchAssoc_in) {
		sStitchAssoc = sStitchAssoc_in;
	}
	public String getStitchRole() {
		return sStitchRole;
	}
	public void setStitchRole(String sStitchRole_in) {
		sStitchRole = sStitchRole_in;
	}
	public WbemTraversal[] getDependents() {
		return awtDependents;
	}
	public void setDependents(WbemTraversal[] awtDependents_in) {
		if (awtDependents_in == null) {
			awtDependents = null;
		} else {
			awtDependents = (WbemTraversal[])awtDependents_in.clone();
		}
	}
	/**
	 * toString is a Debugging tool.
	 * @param nIndent How many indents to do for this traversal
	 */
	public String toString(int nIndent) {
		// Each indent level adds two spaces. Child traversals are printed one level deeper than
		// this one, and their fields one level deeper still.
		String sIndent1 = "";
		String sIndent;
		String s;
		int i;

		for(i = 0; i < nIndent; i++) {
			sIndent1 += "  ";
		}

		s = "\n" + sIndent1 + "Traversal [";
		sIndent = sIndent1 + "  ";

		s += "\n" + sIndent + "AssocName=" + sAssocName + 
			"\n" + sIndent + "ThisRole=" + sThisRole +
			"\n" + sIndent + "ThatRole=" + sThatRole +
			"\n" + sIndent + "ClassName=" + sClassName +
			"\n" + sIndent + "AssocPropList(";
		// Each list is printed comma-separated inside parentheses. A null list prints as "()", the
		// same as an empty one.
		if (asAssocPropList != null) {
			for(i = 0; i < asAssocPropList.length; i++) {
				if (i != 0) {
					s += ",";
				}
				s += asAssocPropList[i];
			}
		}
		s += ")" +
			"\n" + sIndent + "ClassPropList(";
		if (asClassPropList != null) {
			for(i = 0; i < asClassPropList.length; i++) {
				if (i != 0) {
					s += ",";
				}
				s += asClassPropList[i];
			}
		}
		s += ")" +
			"\n" + sIndent + "ClassKeyList(";
		if (asClassKeyList != null) {
			for(i = 0; i < asClassKeyList.length; i++) {
				if (i != 0) {
					s += ",";
				}
				s += asClassKeyList[i];
			}
		}
		s += ")";
		// For example, a weak stitch prints "Stitch=1(Prop=...)", and a strong one appends
		// ",Assoc=...,Role=..." before the closing parenthesis.
		if (nStitch > 0) {
			s += "\n" + sIndent + "Stitch=" + nStitch + 
				"(" + "Prop=" + sStitchProp;
			if (nStitch == STITCH_STRONG) {
				s += ",Assoc=" + sStitchAssoc +
					",Role=" + sStitchRole;
			}
			s += ")";
		}

		if (awtDependents != null) {
			for(i = 0; i < awtDependents.length; i++) {
				// Recurses into each dependent, so the output nests the same way the traversal
				// tree does.
				s += awtDependents[i].toString(nIndent + 1);
			}
		}
		s += "\n" + sIndent1 + "]";

		return s;
	}
	public static void main(String argv[]) {
		System.exit( 1 );
	}
}
