/*
 * Holds the definition of one collection: the input class, its profile and version lists, the
 * property names to read, the traversals to follow, an error code and text, and an optional list
 * of derived-property handlers. Fields are public, but the array setters store a clone of the
 * array passed in, while the getters return the stored array itself. toString renders everything,
 * appending each traversal's own toString(1) output.
 */
package com.hp.storage.dc;

import java.util.List;
import java.util.Vector;

//
//==============================================================================================
//
/**
 * WbemCollection is the container class which holds the input class, the
 * property list and the traversals of one collection.
 */
	public class WbemCollection
	{
	    public String sName;
	    public String[] asProfileList;  
		public String[] asVersionList;  
	    public String sInputClass;
	    public String sInputDescription;

		/**
		 * Class properties and traversals default to empty arrays, while the profile and version
		 * lists start as null; each setter stores null when given null, and toString skips null
		 * lists.
		 */
		public String[] asClassPropList = {};
		public WbemTraversal[] awtTraversals = {};
		
	    public int nError;
	    public String   sErrorTxt;
	    
	    private List derivedPropertyHandlers = null;

		public WbemCollection()
		{
		}

		public String getName()
		{
		    return sName;
		}

		public void setName(String sName_in)
		{
		    sName = sName_in;
		}
	    public String[] getProfileList()
	    {
	    	return asProfileList;
	    }
	    
	    public void setProfileList(String[] asProfileList_in)
	    {
	    	if (asProfileList_in == null)
	    		asProfileList = null;
	    	else
			    asProfileList = (String[]) asProfileList_in.clone();
	    }

	    public String[] getVersionList()
	    {
	    	return asVersionList;
	    }
	    
	    public void setVersionList(String[] asVersionList_in)
	    {
	    	if (asVersionList_in == null)
	    		asVersionList = null;
	    	else
			    asVersionList = (String[]) asVersionList_in.clone();
	    }

	    public String getInputClass()
	    {
			return sInputClass;
		}

	    public void setInputClass(String sInputClass_in)
	    {
		    sInputClass = sInputClass_in;
		}

	    public String getInputDescription()
	    {
			return sInputDescription;
		}

	    public void setInputDescription(String sInputDescription_in)
	    {
		    sInputDescription = sInputDescription_in;
		}

	    public String[] getClassPropList()
	    {
			return asClassPropList;
		}
	    
	    public void setClassPropList(String[] asClassPropList_in)
	    {
	    	if (asClassPropList_in == null)
	    		asClassPropList = null;
	    	else
			    asClassPropList = (String[]) asClassPropList_in.clone();
	    }

	    public WbemTraversal[] getTraversals()
	    { 
	    	return awtTraversals; 
	    }
	    
	    public void setTraversals(WbemTraversal[] awtTraversals_in)
	    {
	    	if (awtTraversals_in == null) 
	    		awtTraversals = null;
	    	else
			    awtTraversals =(WbemTraversal[]) awtTraversals_in.clone();
	    }

	    public int getError()
	    {
	    	return nError;
	    }
	    
	    public void setError(int nErr)
	    {
	    	nError = nErr;
	    }
	    
	    public String getErrorTxt()
	    {
	    	return sErrorTxt;
	    }
	    
	    public void setErrorTxt(String sErrTxt)
	    {
	    	sErrorTxt = sErrTxt;
	    }

		public String toString()
		{
		    String s = "\nCollection {";
				s += "\n  Name=" + this.sName +
				     "\n  InputClass=" + this.sInputClass +
					 "\n  InputDescription=" + this.sInputDescription;
			
			s += "\n  ProfileList(";
		    if( this.asProfileList != null )
		    {
		       for( int i = 0; i < this.asProfileList.length; ++i)
		       {
				  // Elements are comma-separated with no trailing comma, so {"A","B"} renders as
				  // "ProfileList(A,B)".
				  if( i != 0 ) s += ",";
				  s += this.asProfileList[i];
			   }
		    }

		    s += ")\n  VersionList(";
		    if( this.asVersionList != null )
		    {
		       for( int i = 0; i < this.asVersionList.length; ++i)
		       {
				  if( i != 0 ) s += ",";
				  s += this.asVersionList[i];
			    }
		    }	    

			s += ")\n  ClassPropList(";
		    if( this.asClassPropList != null ) 
		    {
		       for( int i = 0; i < this.asClassPropList.length; ++i ) 
		       {
				  if( i != 0 ) s += ",";
				  s += this.asClassPropList[i];
			   }
		    }
			s += ")";

			if( this.awtTraversals != null )
			{
			   for( int i = 0; i < this.awtTraversals.length; ++i )
			   {
			       // Each traversal renders itself at depth 1 through its own toString(int).
			       s += this.awtTraversals[i].toString(1);
			   }
			}

			s += "\n}";

			return s;
		}
		
		/**
		 * Set derived property handlers for this collection
		 * 
		 * @param handlers the derived property handlers
		 */

		public void setDerivedPropertyHandlers(Vector handlers)
		{
			// The Vector is stored by reference, not copied, and getDerivedPropertyHandlers
			// returns it as a List; the field stays null until this is called.
			derivedPropertyHandlers = handlers;
		}	
		
		public List getDerivedPropertyHandlers()
		{
			return derivedPropertyHandlers;
		}	
		
	    public static void main(String[] args)
	    {
	    	// Exits immediately with status 1 and does nothing else.
	    	System.exit(1);
	    }
	}
