/*
 * Checked exception that carries an error code, the class and method where it arose, a message, an
 * optional cause and an optional array of detail strings. toString renders these fields as
 * newline-separated lines, and TraceBack walks the cause chain so a nested failure can be printed
 * level by level.
 */
package com.hp.storage.dc;

public class DCException  extends Exception
{
    private int nErrCode;
    private String sClassname;
    private String sMethod;
    private String sText;
    private String[] asErrors;
    /**
     * Line terminator that line() appends to every formatted line.
     */
    private String sep = "\n";

    public DCException(int nErrCode
                      ,String sClassname
                      ,String sMethod
                      ,String sText
                      ,Exception previous
                      ,String[] asErrors)
    {
       super(previous);
       this.nErrCode=nErrCode;
       this.sClassname=sClassname;
       this.sMethod=sMethod;
       this.sText=sText;

       this.asErrors=asErrors;

    }

    public DCException(  int nErrCode
                       , String sClassname
                       , String sMethod
                       , String sText
                       , Exception previous
            		   )

    {
          super(previous);
          this.nErrCode=nErrCode;
          this.sClassname=sClassname;
          this.sMethod=sMethod;
          this.sText=sText;

          // After this constructor, getErrors returns null and toString ends with an empty
          // "ErrorMsgs: " tail.
          asErrors=null;
    }

    public String TraceBack()
    {
    int nLevel=0;
    Throwable tb;
    String sTexts=line("Calling sequence (top to bottom)");

    // Level 1 is this object's own toString; each further level is the next getCause, until it
    // returns null.
    tb=this;
        while ((tb!=null))
        {

           nLevel++;
           sTexts+=line("---level "+nLevel+"--------------------");
           sTexts+=line(tb.toString());
	   tb=tb.getCause();
       }        	
       return sTexts;
    }

    public int getErrCode()
    {
    	return nErrCode;
    }

    public String getText()
    {
    	return sText;
    }

    private String line(String s)
    {
    	return s+sep;
    }

    public String[] getErrors()
    {
    	return asErrors;
    }

    public String toString()
    {
    String sReturn="";
        {
            sReturn+=line("Class/Method: "+sClassname+"/"+sMethod);
            sReturn+=line("Id : "+nErrCode);
            sReturn+=line("Message  : "+sText);
            sReturn+="ErrorMsgs: ";
            if (asErrors!=null)
            {
              // Each entry is followed by "|", so {"a","b"} yields "ErrorMsgs: a|b|" with no final
              // newline.
              for (int i=0 ; i<asErrors.length;i++) sReturn+=asErrors[i]+"|";
            }

        }
        return sReturn;
    }
}
