/*
 * Consumer that prints each mapped CIM instance and its listed properties to standard output,
 * indented by traversal level, and times each traversal. Counts and timings live on stacks:
 * startTraversal pushes a fresh object count and start time, each map call increments the top
 * count, and stopTraversal pops them to report on that traversal. startNavigation must run before
 * any traversal, because it creates the timing stacks that startPerfTrace pushes onto, and
 * stopNavigation pops the root entries it seeded.
 */
package com.hp.storage.dc;

import java.util.Date;
import java.util.Enumeration;
import java.util.Stack;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

//
//==============================================================================================
//
/**
 * TestConsumer is a WbemConsumer used for testing.
 * <p>
 * This class is used to test the WbemDispatcher. It writes 
 * each mapped object to the screen.
 */
public class TestConsumer implements WbemConsumer
{
    /**
     * When false, stopPerfTrace prints only a one-line count per traversal, and the begin and end
     * timing lines are suppressed.
     */
    private boolean bPerfData=false;

/**
 * The trace object is ignored; all output goes to System.out.
 */
public void setTraceObject(WbemTrace trace)
{
}

    /**
     * One counter per open traversal; nested traversals push above their parent, so map always
     * increments the innermost one.
     */
    private Stack stackCount = new Stack();
    /**
     * Start times of the navigation and of each open traversal, paired entry for entry with
     * stackElapsedTime.
     */
    private Stack stackStartTime;
    /**
     * Each entry accumulates the gross time of finished child traversals at that depth, so a
     * traversal's net time excludes time spent in nested traversals.
     */
    private Stack stackElapsedTime;

    public void startNavigation( WbemCollection wc
                                ,CIMObjectPath pStart
                                ,CIMInstance oStart
                                ,long nMxNodeLUID
                                ,long nSnapshotLUID
                               ) throws DCException
    {
        // The start object is printed with the collection's property list at indent 0, before the
        // timing stacks exist.
        printObject (oStart, wc.getClassPropList(), 0);
        initPerfTrace();
    }

    public void stopNavigation(WbemCollection wc) throws DCException
    {
        endPerfTrace();
    }

    public void startTraversal(String sSrcClass, CIMObjectPath pSrc, WbemTraversal wt, int nLevel) throws DCException
    {

        Long nCount = new Long(0);

        stackCount.push(nCount);

        startPerfTrace( sSrcClass, wt, nLevel*4 );
    }

    public void stopTraversal(String sSrcClass, WbemTraversal wt, int nLevel) throws DCException
    {

        Long nCount = (Long)stackCount.pop();

        stopPerfTrace( sSrcClass, wt, nLevel*4, nCount.intValue() );
    }

    public int map( CIMInstance oAssoc, CIMInstance oDest, String sSourceName, WbemTraversal wt, int nLevel ) throws DCException
    {
        // Associations are printed two columns left of their destination: at level 1 the
        // association is indented 2 spaces and the destination 4; at level 0 the negative indent
        // yields no spaces.
        if (oAssoc != null) printObject (oAssoc, wt.getAssocPropList(), nLevel*4-2);

        if (oDest != null) printObject (oDest, wt.getClassPropList(),  nLevel*4);

        Long nCount = (Long)stackCount.pop();

        nCount = new Long(nCount.longValue() + 1);

        stackCount.push(nCount);

        return 0;
    }

    /**
     * Counts one per call however many elements the enumerations hold; neither enumeration is
     * read.
     */
    public int map( CIMObjectPath pSource, Enumeration eAssoc, Enumeration eDest, String sSourceName, WbemTraversal wt, int nLevel )
                                                                                                             throws DCException
    {
        Long nCount = (Long)stackCount.pop();

        nCount = new Long(nCount.longValue() + 1);

        stackCount.push(nCount);

        return 0;
    }

    public void abort()
    {

        System.out.println("***** abort() called");
    }



    protected void printObject (CIMInstance o, String[] asField, int nIndent)
    {
       String sIndent = "";

           // A zero or negative nIndent leaves the indent empty.
           for (int i = 0; i < nIndent; ++i)
           {
              sIndent = sIndent + " ";
           }

       System.out.println (sIndent+"[" + o.getClassName() + "]");

           int n = asField.length;

           for (int i = 0; i < n; ++i)
           {
              CIMProperty prop = o.getProperty(asField[i]);
              printProperty (prop, sIndent, asField[i]);
           }
    }

    protected void printProperty (CIMProperty prop, String sIndent, String sPropName)
    {
        // A property missing from the instance is reported under the requested name, since there
        // is no property object to ask.
        if (prop == null)
        {
           System.out.println (sIndent+sPropName+"=<not present>");
               return;
        }

        CIMValue value = prop.getValue();

        if (value == null)
        {
           System.out.println (sIndent+prop.getName()+"=<no value>");
               return;
        }

        System.out.println (sIndent+prop.getName()+"="+value.toString());
    }

    private void initPerfTrace()
    {
        this.stackStartTime = new Stack();
        this.stackElapsedTime = new Stack();

        this.stackStartTime.push( new Long(new Date().getTime()) );
        this.stackElapsedTime.push( new Long(0) );
    }

    private void startPerfTrace(String sStartObject, WbemTraversal wt, int nIndent)
    {
        long lStartTime = (new Date()).getTime();
        this.stackStartTime.push( new Long(lStartTime) );

        String sIndent="";
        for(int j=0;j<nIndent;++j)sIndent+=" ";

        String sTraverseDescr = "["+sStartObject+"]--"+wt.getAssocName()+"->["+wt.getClassName()+"]";
        if( bPerfData)System.out.println(sIndent+"##Begin:"+sTraverseDescr);

        // Fresh accumulator for this traversal's children, popped again as "lower" in
        // stopPerfTrace.
        this.stackElapsedTime.push( new Long(0) );
    }

    private void stopPerfTrace(String sStartObject, WbemTraversal wt, int nIndent, int nCount)
    {
        String sIndent="";
        for(int j=0;j<nIndent;++j)sIndent+=" ";
        String sTraverseDescr =  "["+sStartObject+"]--"+wt.getAssocName()+"->["+wt.getClassName()+"]";

        long lStopTime = (new Date()).getTime();
        // Net time is gross minus the time of nested traversals: if this traversal took 500 ms and
        // its children 200 ms together, net is 300 ms.
        long lStartTime = ((Long)this.stackStartTime.pop()).longValue();
        long gross = (lStopTime-lStartTime);
        long lower = ((Long)this.stackElapsedTime.pop()).longValue();
        long net   = gross - lower;

        if( bPerfData )
        {
        System.out.println(sIndent+"##End:"+sTraverseDescr+": "+nCount+" objects");
        System.out.println(sIndent+"##  Gross Time: "+getElapsedTime(lStartTime,lStopTime)+"; "+"Net Time: "+getElapsedTime( 0, net ));
        // Per-object figures are skipped for zero objects, which avoids dividing by zero.
        if( nCount > 0 )
        	System.out.println(sIndent+"##  Gross Per Object: "+getElapsedTime(0,gross/nCount)+"; "+"Net Per Object: "+getElapsedTime(0,net/nCount));
        }
        else
        {
        System.out.println(sIndent+"---- "+nCount+" "+wt.getClassName()+" ----");
        }

        // With this traversal's own entries already popped, the top entry is the parent's
        // accumulator, which gains this traversal's gross time.
        long total = ((Long)this.stackElapsedTime.pop()).longValue();
        total += gross;
        this.stackElapsedTime.push( new Long(total) );
    }

    private void endPerfTrace()
    {
        long lEndTime = (new Date()).getTime();
        long lStartTime = ((Long)this.stackStartTime.pop()).longValue();

        long lower = ((Long)this.stackElapsedTime.pop()).longValue();
        long gross = (lEndTime-lStartTime);
        long net   = gross - lower;

        // This summary prints whatever bPerfData is set to.
        System.out.println("Done - Gross Time: "+getElapsedTime(lStartTime,lEndTime)+"; "+"Net Time: "+getElapsedTime( 0, net ));
    }

    private String getElapsedTime(long lStart, long lEnd)
    {
        // Formats a millisecond span as minutes:seconds.milliseconds, with seconds padded to two
        // digits and milliseconds to three: 125007 ms gives 2 min, 5 s and 7 ms, printed as
        // "2:05.007".
        long lTotalTime = lEnd-lStart;
        int  iMinutes = (int)(lTotalTime/60000);
        int  iSeconds = (int)((lTotalTime%60000)/1000);
        int  iMilliSeconds = (int)(lTotalTime%1000);

        String sElapsedTime="";

        sElapsedTime+=iMinutes;

        sElapsedTime+=":";

        if( iSeconds == 0 )
           sElapsedTime += ("00") ;
        else
        if( iSeconds < 10 )
           sElapsedTime += ("0" + iSeconds) ;
        else
           sElapsedTime += iSeconds;

        sElapsedTime+=".";

        if( iMilliSeconds == 0 )
           sElapsedTime += ("000") ;
        else
        if( iMilliSeconds < 10 )
           sElapsedTime += ("00" + iMilliSeconds) ;
        else
        if( iMilliSeconds < 100 )
           sElapsedTime += ("0" + iMilliSeconds) ;
        else
           sElapsedTime += iMilliSeconds;

        return sElapsedTime;
    }

}
