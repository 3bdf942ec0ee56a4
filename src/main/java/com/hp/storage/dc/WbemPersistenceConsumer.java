/*
 * Persists the objects met during a walk over CIM instances and associations into a database, all
 * inside one DataOperations transaction. startNavigation opens the connection, begins the
 * transaction and, for a CIM_ComputerSystem input class, reads or inserts the start bean. Each
 * association hop is bracketed by startTraversal, which finds the source bean, clears its old
 * associations of that type and pushes a DataTraversal, and stopTraversal, which pops and saves
 * it; map calls in between write destination beans and associations against the entry on top of
 * the stack. stopNavigation runs derived-property handlers on the start bean, then commits and
 * closes. Errors roll back and close through cleanupOnError, and over-long string values are cut
 * to the column limit with a CRC32 suffix.
 */
package com.hp.storage.dc;

import com.hp.mx.core.persistence.dataaccess.DataAccessException;
import com.hp.mx.core.persistence.dataaccess.DataOperations;
import com.hp.mx.core.persistence.databean.DataBean;
import com.hp.mx.core.persistence.databean.DataBeanFactory;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.CRC32;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

/**
 * Holds the state of a single navigation, so calls must come in the order startNavigation, then
 * any nesting of startTraversal, map and stopTraversal, then stopNavigation or abort.
 * setTraceObject is expected before startNavigation; the other callbacks log through _tr without
 * creating one.
 */
public class WbemPersistenceConsumer implements WbemConsumer
{
    private static final String CLASSNAME   = "WbemPersistenceConsumer";
    /**
     * Logged by every constructor call so the running consumer version appears in the debug
     * output.
     */
    private static final String sVersion = "01.04.000";

    /**
     * Static, so all instances share one debug subsystem; the first constructor call creates it.
     */
    private static DebugSubsystem _trace = null;

    /**
     * One DataOperations per navigation, created in startNavigation; every read, write, commit and
     * rollback goes through it. It stays null until then, which is why cleanupOnError, abort and
     * closeDataOperations return early on null.
     */
    private DataOperations  dop = null;
    /**
     * One DataTraversal per open traversal: startTraversal pushes, stopTraversal pops and map only
     * peeks, so nesting follows the traversal depth. A fresh stack is made at the end of each
     * startNavigation.
     */
    private Stack stackTraversals = null;
    /**
     * Written as a decimal string into the nodeID attribute of start, finder, destination and
     * association beans; stays -1 until startNavigation sets it.
     */
    private long  nMxNodeId = -1;
    /**
     * Written into snapshotID of most beans; the value -1 (no snapshot) selects the
     * software-component special case in map.
     */
    private long  nSnapshotId = -1;
    private WbemTrace _tr = null;
    /**
     * The persisted start bean, set only in the CIM_ComputerSystem branch of startNavigation;
     * stopNavigation runs the derived-property handlers on it and skips them when it is null.
     */
    private DataBean _dbStartObject;

    /**
     * Stack entry for one traversal: the source bean loaded by startTraversal and, for
     * associations without properties, the live association set that map adds destination beans
     * to.
     */
    protected class DataTraversal
    {
        DataBean dbSource;
        /**
         * Null when the traversal's association carries properties, because those associations are
         * rebuilt as separate beans instead of through this set.
         */
        Set setAssocs;
    }

//-----------------------------------------------------------------------------
    public WbemPersistenceConsumer()
    {
        // Created lazily so only the first instance looks up the subsystem.
        if ( _trace == null )
            _trace = DebugOutput.getDebugSubsystem("DcStorageWAE", "");
        _trace.warning("WbemPersistenceConsumer() version "+sVersion );
    }
//-----------------------------------------------------------------------------
    public void setTraceObject( WbemTrace trace )
    {
        // Every later log call of this instance goes through this object.
        _tr = trace;
    }

//-----------------------------------------------------------------------------
    public void startNavigation( WbemCollection wc,
                                 CIMObjectPath pStart,
                                 CIMInstance oStart,
                                 long nMxNodeLUID, long nSnapshotLUID) throws DCException
    {
        final String  METHOD    = "startNavigation()";
        String errMsg = "";

        // Without a trace object the method builds its own and logs the missing call at panic
        // level rather than failing.
        if(_tr == null )
            {
                errMsg = "setTraceObject() should be called before startNavigation(); creating own trace object";
                _tr = new WbemTrace();
                _tr.panic("WbemPersistenceConsumer::startNavigation() " + errMsg);
            }

        _tr.fine("WbemPersistenceConsumer::startNavigation() " +
                 wc.getName() + " beginning from " +
                 wc.getInputClass());

        // Kept for the whole navigation; every bean written later is tagged with these two IDs.
        nMxNodeId = nMxNodeLUID;
        nSnapshotId = nSnapshotLUID;

        try
            {
                // Failure here happens before any transaction exists, so the DCException is thrown
                // without calling cleanupOnError.
                dop = new DataOperations(true);
            }

        catch ( DataAccessException dae )
            {
                errMsg = "DataAccessException in startNavigation constructing DataOperations";
                _tr.panic("WbemPersistenceConsumer::startNavigation() " + errMsg );
                _tr.exception(dae);
                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, dae, asErrorIds);
            }

        try
            {
                // Everything written until stopNavigation commits, or cleanupOnError or abort
                // rolls back, belongs to this one transaction; on failure cleanupOnError rolls
                // back and closes dop before the DCException.
                dop.beginTransaction();
            }

        catch ( DataAccessException dae )
            {
                errMsg = "DataAccessException in startNavigation on dop.beginTransaction()";
                _tr.panic("WbemPersistenceConsumer::startNavigation() " + errMsg );
                _tr.exception(dae);
                cleanupOnError();

                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, dae, asErrorIds);
            }


        // prepare the start object

        if ( wc.getInputClass().equals("CIM_ComputerSystem") )
            {
                // Only a CIM_ComputerSystem start object is persisted here; for any other input
                // class the method goes straight to creating the traversal stack and
                // _dbStartObject keeps its previous value.
                DataBean dbStart = null;
                try
                    {
                        // The factory builds an empty bean by class name; an exception or a null
                        // result both end in rollback, close and DCException code 38.
                        dbStart = DataBeanFactory.createDataBean(wc.getInputClass());
                    }

                catch ( Exception e )
                    {
                        errMsg = "Exception in startNavigation on createDataBean";
                        _tr.panic("WbemPersistenceConsumer::startNavigation() " + errMsg );
                        _tr.exception(e);

                        cleanupOnError();

                        String[] asErrorIds = {"detachedDc.DatabaseError"};
                        throw new DCException (38, CLASSNAME, METHOD, errMsg, e, asErrorIds);
                    }

                if ( dbStart == null )
                    {
                        errMsg = "createDataBean(" + wc.getInputClass() + ") returned null.";
                        _tr.panic("WbemPersistenceConsumer::startNavigation() " + errMsg );

                        cleanupOnError();
                        String[] asErrorIds = {"detachedDc.DatabaseError"};
                        throw new DCException (38, CLASSNAME, METHOD, errMsg, null, asErrorIds);
                    }

                // Each key property of the start path becomes a finder attribute. Going through
                // setAttribute means an over-long key is cut with the same deterministic CRC32
                // suffix it got when stored, so the lookup can still match it.
                Vector vKeys = pStart.getKeys();

                for ( int i=0; i<vKeys.size(); i++ )
                    {
                        CIMProperty cp = (CIMProperty)vKeys.get(i);
                        String sName = cp.getName();
                        String sValue = cp.getValue().toString();
                        setAttribute( dbStart, sName, sValue );
                    }

                // Node and snapshot IDs narrow the lookup to the bean of this node in this
                // snapshot.
                dbStart.setAttribute( "nodeID", Long.toString( nMxNodeId ));
                dbStart.setAttribute( "snapshotID", Long.toString( nSnapshotId ));

                Collection c = null;
                try
                    {
                        // A read by example: when a stored bean matches, it replaces the finder,
                        // so the insertOrUpdate below updates that row instead of inserting a
                        // second one; with a null or empty result the finder itself is inserted.
                        c = dop.read( dbStart );

                        if ( c!=null && !c.isEmpty() )
                            {
                                // Use the first matching bean from the database

                                Iterator itr = c.iterator();
                                dbStart = (DataBean) itr.next();
                            }
                    }

                catch ( DataAccessException dae )
                    {
                        errMsg = "Exception in startNavigation on dop.read";
                        _tr.error("WbemPersistenceConsumer::startNavigation() " + errMsg );
                        _tr.exception(dae);
                        // The read failure is only logged; navigation continues without rollback
                    }

                String sProperty = null;
                String[] saClassPropList = wc.getClassPropList();

                // Copies the configured class properties from the CIM instance; properties missing
                // from the instance or without a value are skipped, so an existing bean keeps its
                // stored value for them.
                for ( int i=0; i<saClassPropList.length; i++ )
                    {
                        sProperty = saClassPropList[i];

                        String sValue = this.getProperty( oStart,sProperty );
                        if ( sValue != null )
                            setAttribute( dbStart, sProperty, sValue );
                    }

                // Now update the database

                try
                    {
                        // insertOrUpdate returns the stored bean, which carries the generated key
                        // logged below; a null result is treated as a database failure.
                        dbStart = dop.insertOrUpdate( dbStart );
                        if ( dbStart == null )
                            {
                                errMsg = "insertorUpdate returned null";
                                _tr.panic("WbemPersistenceConsumer::startNavigation() " + errMsg );

                                cleanupOnError();
                                String[] asErrorIds = {"detachedDc.DatabaseError"};
                                throw new DCException (38, CLASSNAME, METHOD, errMsg, null, asErrorIds);
                            }

                        _tr.fine( "WbemPersistenceConsumer::startNavigation() " +
                                   "successfully inserted/updated a " + wc.getInputClass() +" starting object with LUID: " +
                                   dbStart.getAttribute( dbStart.generatedKeyField() ));
                    }

                catch ( DataAccessException dae )
                    {
                        errMsg = "DataAccessException in startNavigation on insertOrUpdate";
                        _tr.panic("WbemPersistenceConsumer::startNavigation() " + errMsg );
                        _tr.exception(dae);

                        cleanupOnError();

                        String[] asErrorIds = {"detachedDc.DatabaseError"};
                        throw new DCException (38, CLASSNAME, METHOD, errMsg, dae, asErrorIds);
                    }

                // Kept so stopNavigation can run the derived-property handlers on the bean as
                // stored.
                _dbStartObject = dbStart;
            }

        // A new stack per navigation, so entries left by an earlier navigation on this instance
        // are dropped.
        stackTraversals = new Stack();
    }

//-----------------------------------------------------------------------------
    public void stopNavigation( WbemCollection wc ) throws DCException
    {
        final String  METHOD    = "stopNavigation()";
        String errMsg = "";

        _tr.fine("Entering: WbemPersistenceConsumer::stopNavigation()");
        // Handler class names come from the collection; a null list yields null and the handler
        // step is skipped with a fine-level message.
        List handlerList = createHandlers(wc.getDerivedPropertyHandlers());

        // Handlers run only when both a handler list and a start bean exist, so for
        // non-CIM_ComputerSystem navigations the else branch reports why nothing ran.
        if(  (handlerList != null) && (_dbStartObject != null) )
        {
            Iterator it = handlerList.iterator();
            while ( it.hasNext() )
            {
                //Process the handler
                DerivedPropertyHandler handler = null;
                try
                {
                    handler = (DerivedPropertyHandler)it.next();
                    _tr.finest("Handler: Using class " + handler.getClass().getName() + " to map a " + _dbStartObject.getClass().getName());

                    if(handler != null)
                    {
                        // Runs while the transaction is still open, before the commit below.
                        handler.mapDerivedProperties(_dbStartObject, _tr);
                    }
                    else
                    {
                        _tr.error("WbemPersistenceConsumer: Got a null handler!");
                    }
                }
                catch(RuntimeException re)
                {
                    // A RuntimeException from one handler is logged and the loop goes on with the
                    // next handler, so one failing handler does not stop the commit.
                    _tr.error("Error: This handler threw an exception: " + handler.getClass().getName());
                    _tr.exception(re);
                }
            }
        }
        else
        {
            if(handlerList == null)
            {
                _tr.fine("WbemPersistenceConsumer: Cannot process handlers; handlerList is null for collection: " + wc.getName());
            }
            if(_dbStartObject == null)
            {
                _tr.error("WbemPersistenceConsumer: Cannot process handlers; _dbStartObject is null for collection: " + wc.getName());
            }
        }

        try
            {
                // Commit comes before close; if commit throws, the catch tries a rollback, closes
                // dop anyway and rethrows as DCException code 38.
                dop.commitTransaction();
                closeDataOperations( dop, "stopNavigation()" );
                _tr.fine( "WbemPersistenceConsumer::stopNavigation() " +
                           "Successfully commited a transaction." );
            }

        catch ( DataAccessException dae )
            {
                // Records whether the rollback worked so the error message can report it; a failed
                // rollback is only logged.
                boolean rbSuccess = false;
                try
                    {
                        dop.rollbackTransaction();
                        rbSuccess = true;
                    }

                catch ( DataAccessException rbDae )
                    {
                        errMsg = "Commit Transaction failed and an Exception was encountered while attempting to roll back the transaction.";
                        _tr.panic("WbemPersistenceConsumer::stopNavigation() " + errMsg );
                        _tr.exception(rbDae);
                    }

                errMsg = "DataAccessException on commitTransaction. RolledBackedTransaction="+rbSuccess;
                _tr.panic("WbemPersistenceConsumer::stopNavigation() " + errMsg );
                _tr.exception(dae);

                // dop is closed on the failure path too, so stopNavigation releases it whether or
                // not the commit succeeds.
                closeDataOperations( dop, "stopNavigation()" );
                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, dae,asErrorIds);
            }
    }  // stopNavigation()
//-----------------------------------------------------------------------------
    public void startTraversal( String sSrcClass, CIMObjectPath pSource, WbemTraversal wt, int nLevel )
        throws
            DCException
    {
        final String  METHOD    = "startTraversal()";
        String errMsg = "";

        // Logs the hop as [source]--association->[target class].
        _tr.fine( "WbemPersistenceConsumer::startTraversal(): [" +
                   sSrcClass + "]--" + wt.getAssocName() + "->[" + wt.getClassName() + "]" );

        // prepare the source object

        DataBean dbFinder = null;
        try
            {
                // Builds a finder bean of the source class; as in startNavigation, factory errors
                // and a null bean end in rollback and DCException code 38.
                dbFinder = DataBeanFactory.createDataBean(sSrcClass);
            }

        catch ( Exception e )
            {
                errMsg = "Exception on createDataBean("+sSrcClass+")";
                _tr.panic("WbemPersistenceConsumer::startTraversal() " + errMsg );
                _tr.exception(e);
                cleanupOnError();

                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, e, asErrorIds);
            }

        if ( dbFinder == null )
            {
                errMsg = "DataBean factory returned null on createDataBean("+sSrcClass+"). Can not continue with startTraversal().";
                _tr.panic("WbemPersistenceConsumer::startTraversal() " + errMsg );

                cleanupOnError();
                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, null, asErrorIds);
            }

        // The source path's key properties, plus nodeID and snapshotID below, identify the source
        // row that startNavigation or an earlier map must already have written in this
        // transaction.
        Vector vKeys = pSource.getKeys();

        for ( int i=0; i<vKeys.size(); i++ )
            {
                CIMProperty cp = (CIMProperty)vKeys.get(i);
                String sName = cp.getName();
                String sValue = cp.getValue().toString();
                setAttribute( dbFinder, sName, sValue );
            }

        dbFinder.setAttribute( "nodeID", Long.toString( nMxNodeId ));
        dbFinder.setAttribute( "snapshotID", Long.toString( nSnapshotId ));

        Collection c = null;

        try
            {
                // Unlike the start-object read, a failure here is fatal: the transaction is rolled
                // back and a DCException thrown.
                c = dop.read( dbFinder );
            }

        catch ( DataAccessException dae )
            {
                errMsg = "Failed to find starting object in db for this traversal. dop.read() Exception (after filling in key values for " + sSrcClass;
                _tr.panic("WbemPersistenceConsumer::startTraversal() " + errMsg );
                _tr.exception(dae);
                cleanupOnError();

                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, dae, asErrorIds);
            }

        if ( c!=null && !c.isEmpty() )
            {
                // We have found a source bean in the collection.
                // Now try to delete all associations of the type to be traversed

                DataBean dbSource = (DataBean) c.iterator().next();

                Set s = null;
                try
                    {
                        // Clears old associations of this type so the current pass rebuilds them.
                        // With association properties the association beans are removed via
                        // clearAssociations and map recreates them as separate rows; without
                        // properties the live set is emptied and map adds destination beans to it.
                        if ( wt.getAssocPropList().length > 0 )
                            dbSource.clearAssociations( wt.getAssocName() , wt.getClassName(), wt.getThisRole() );

                        else
                            {
                                // Only this branch fills s, so setAssocs stays null in the first
                                // branch.
                                s = dbSource.getAssociations( wt.getAssocName(), wt.getClassName(), wt.getThisRole() );
                                s.clear();
                            }
                    }

                catch ( DataAccessException dae )
                    {
                        errMsg = "Failed to modify associations this traversal: " + wt.getAssocName() + " to " + wt.getClassName();
                        _tr.panic("WbemPersistenceConsumer::startTraversal() " + errMsg);
                        _tr.exception(dae);

                        cleanupOnError();
                        String[] asErrorIds = {"detachedDc.DatabaseError"};
                        throw new DCException (38, CLASSNAME, METHOD, errMsg, dae, asErrorIds);
                    }

                // Now push this entry on the stack to await more instructions

                DataTraversal dt = new DataTraversal();
                dt.dbSource = dbSource;
                dt.setAssocs = s;
                // The entry stays on the stack until the matching stopTraversal; every map call in
                // between peeks at it.
                stackTraversals.push( dt );

                // Leaves right after the push; only the not-found path below continues.
                return;   // we are done

            } // if the collection c contains the source object

        else
            {
                // The message tells a null result apart from an empty one; both roll back and
                // throw DCException code 38.
                if( c == null)
                    {
                        errMsg = "Failed to find starting object in db for this traversal. dop.read() returned a null collection after filling in key values for " + sSrcClass;
                    }
                else
                    {
                        errMsg = "Failed to find starting object in db for this traversal. dop.read() returned an empty collection after filling in key values for " + sSrcClass;
                    }

                _tr.panic( "WbemPersistenceConsumer::startTraversal() " + errMsg );

                cleanupOnError();
                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, null, asErrorIds);
            }
    }  // startTraversal()

//-----------------------------------------------------------------------------
    public void stopTraversal( String sSrcClass, WbemTraversal wt, int nLevel )
        throws DCException
    {
        final String  METHOD    = "stopTraversal()";
        String errMsg = "";

        // stopTraversal receives no object path; it works only on the entry on top of the stack,
        // so calls must pair with startTraversal in reverse order.
        _tr.fine( "WbemPersistenceConsumer::stopTraversal(): [" +
                   sSrcClass + "]--" + wt.getAssocName() + "->[" + wt.getClassName() + "]" );

        // Pop the stack, yielding the source bean to store into the database
        DataTraversal dt = (DataTraversal) stackTraversals.pop();
        // Treated as an internal error with its own error id, since a null entry means the stack
        // order was broken.
        if ( dt == null )
            {
                // this is bad news
                errMsg = "pop() returned null in stopTraversal";
                _tr.panic( errMsg );

                cleanupOnError();
                String[] asErrorIds = {"detachedDc.InternalError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, null, asErrorIds);
            }

        // persist the source object
        try
            {
                // Saves the source bean together with the association changes made by
                // startTraversal and the map calls of this traversal.
                dop.saveOrUpdate( dt.dbSource );
            }

        catch ( DataAccessException dae )
            {
                errMsg = "Exception executing dop.saveOrUpdate() for source: "
                    + sSrcClass;
                _tr.panic( "WbemPersistenceConsumer::stopTraversal()" +
                            errMsg + "  " + dae.toString() );
                _tr.exception(dae);
                cleanupOnError();

                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, dae,asErrorIds);
            }
    }

//-----------------------------------------------------------------------------
    public int map( CIMInstance  oAssoc, CIMInstance oDest, String sSourceName, WbemTraversal wt, int nLevel )
        throws
            DCException
    {
        final String  METHOD    = "map()";
        String errMsg = "";

        // Returns 0 on success. Stitching problems return negative codes and leave the transaction
        // open, while failures in writing the destination or its association roll back and throw
        // DCException.
        _tr.fine("Entering WbemPersistenceConsumer::map()");

        // do weak stitch if it is requested

        if ( wt.getStitch() == WbemTraversal.STITCH_WEAK )
            {
                // Weak stitch: no destination bean is written; instead an existing bean of the
                // target class with the same stitch property value is looked up, and an
                // association from the source to it is upserted.
                DataBean dbFinder = null;

                try
                    {
                        dbFinder = DataBeanFactory.createDataBean( wt.getClassName());
                    }

                catch ( Exception e )
                    {
                        _tr.error( "Weak stitch: Exception (" + e.getMessage() + ") on createDataBean() for dest. object" );
                        _tr.exception(e);
                        return -1;
                    }

                String sStitchProp = wt.getStitchProp();
                // The stitch value comes from the destination instance; without it there is
                // nothing to match on, so -2 is returned.
                String sStitchValue = this.getProperty( oDest, sStitchProp );
                if ( sStitchValue == null )
                    {
                        _tr.error( "Weak stitch: getProperty( " + sStitchProp + ") returned null" );
                        return -2;
                    }
                setAttribute( dbFinder, sStitchProp, sStitchValue );

                // Only snapshotID is set, not nodeID, so the lookup can match a target bean
                // written for another node in the same snapshot.
                dbFinder.setAttribute( "snapshotID", Long.toString( nSnapshotId ));

                Collection c = null;

                try
                    {
                        c = dop.read( dbFinder, true );
                    }

                catch ( DataAccessException dae )
                    {
                        _tr.error( "Weak stitch: Exception ("+ dae.getMessage() +") on dop.read() for dest. object" );
                        _tr.exception(dae);
                        return -4;
                    }

                // Now create the association bean

                DataBean dbAssoc = null;
                try
                    {
                        dbAssoc = DataBeanFactory.createDataBean(
                            wt.getAssocName());
                    }

                catch ( Exception e )
                    {
                        _tr.error( "Weak stitch: Exception (" + e.getMessage() + ") on createDataBean for association" );
                        _tr.exception(e);

                        return -5;
                    }

                // now populate the association

                DataTraversal dt = (DataTraversal) stackTraversals.peek();
                // The source for the association is the bean of the innermost open traversal.
                if ( dt == null )
                    {
                        // something is wrong
                        _tr.error( "Weak stitch: unexpected null returned from peek" );
                        return -21;
                    }

                // thisRole points at the source bean; the stitch value is also stored on the
                // association itself.
                dbAssoc.setAttribute( wt.getThisRole(), dt.dbSource );

                setAttribute( dbAssoc, sStitchProp, sStitchValue );

                int i;
                String sProperty = null;

                // Association properties missing on oAssoc or without a value are skipped.
                for ( i=0; i<wt.getAssocPropList().length; i++ )
                    {
                        sProperty = wt.getAssocPropList()[i];
                        String sValue = this.getProperty( oAssoc, sProperty );
                        if ( sValue != null )
                            setAttribute( dbAssoc, sProperty, sValue );
                    }

                dbAssoc.setAttribute( "nodeID", Long.toString( nMxNodeId ));
                dbAssoc.setAttribute( "snapshotID", Long.toString( nSnapshotId ));

                // With at least one match the first one becomes thatRole; with no match the
                // association is stored with only the source side and the stitch value.
                if (c.size() > 0)
                    {
                        DataBean dbTarget = (DataBean) (c.iterator().next());
                        dbAssoc.setAttribute( wt.getThatRole(), dbTarget );
                    }

                // now write it to db

                try
                    {
                        dbAssoc = dop.insertOrUpdate( dbAssoc );
                        if ( dbAssoc == null )
                            {
                                _tr.error( "Weak stitch: Error on dop.insertOrUpdate() for association" );
                                return -6;
                            }

                        _tr.fine( "Weak stitch: successfully inserted/update association" );
                        // Added to the source bean so the saveOrUpdate in stopTraversal carries it
                        // along.
                        dt.dbSource.addAssociation( dbAssoc );
                    }

                catch ( DataAccessException dae )
                    {
                        _tr.error( "Weak stitch: Exception (" + dae.getMessage() + ") on dop.insert() for association" );
                        _tr.exception(dae);

                        return -7;
                    }

                // Returns before the strong-stitch path, so a weak-stitched hop writes no
                // destination bean.
                return 0;
                // end of Weak Stitch
            }



        // Strong Stitch, or associating data with non-stitched object

        // prepare the destination object

        DataBean dbDest = null;
        try
            {
                // Strong stitch or plain hop: the destination bean is always written first, and
                // its creation errors are fatal.
                dbDest = DataBeanFactory.createDataBean( wt.getClassName());
            }

        catch ( Exception e )
            {
                errMsg = "Exception executing dop.createDataBean() for destination bean: " + wt.getClassName();
                _tr.panic( "WbemPersistenceConsumer::map()" +  errMsg + "  " + e.toString() );
                _tr.exception(e);
                cleanupOnError();

                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, e, asErrorIds);
            }

        if ( dbDest == null )
            {
                errMsg = "DataBean factory returned null on createDataBean("+wt.getClassName()+"). Can not continue with map().";
                _tr.panic("WbemPersistenceConsumer::map() " + errMsg );

                cleanupOnError();
                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, null, asErrorIds);
            }

        // Copies the target class properties from oDest; missing or valueless properties are
        // skipped.
        for ( int i=0; i<wt.getClassPropList().length; i++ )
            {
                String sProperty = wt.getClassPropList()[i];
                String sValue = this.getProperty( oDest, sProperty );
                if ( sValue != null )
                    setAttribute( dbDest, sProperty, sValue );
            }

        dbDest.setAttribute( "nodeID", Long.toString( nMxNodeId ));

        // Special case: non-versioned software components get the placeholder
        // snapshot ID -2 when no snapshot is given.

        String className = wt.getClassName();

        // The class name match ignores case. Example: with nSnapshotId -1 and class
        // cim_softwareelement the bean gets snapshotID "-2" and SoftwareElementState "0"; with
        // nSnapshotId 7 any class gets snapshotID "7".
        if( (nSnapshotId == -1)
                  && (className.equalsIgnoreCase("CIM_SoftwareIdentity") ||
                      className.equalsIgnoreCase("CIM_SoftwareElement"))
          )
          {
            dbDest.setAttribute( "snapshotID", Long.toString( -2));
            dbDest.setAttribute( "SoftwareElementState", "0");
          }

        else
          {
            dbDest.setAttribute( "snapshotID", Long.toString( nSnapshotId ));
          }

        // Now write the destination object to db
        try
            {
                // An exception here is raised as DCException code 3 rather than 38; a null return
                // below uses code 38.
                dbDest = dop.insertOrUpdate( dbDest );
            }

        catch ( DataAccessException dae )
            {
                errMsg = "DataAccessException on dop.insertOrUpdate for Destination object: " + wt.getClassName() + ". " + dae.toString();
                _tr.panic("WbemPersistenceConsumer::map() " + errMsg);
                _tr.exception(dae);

                cleanupOnError();
                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (3, CLASSNAME, METHOD, errMsg, dae,asErrorIds);
            }

        if ( dbDest == null )
            {
                errMsg = "dop.insertOrUpdate() returned null for Destination object: " + wt.getClassName();
                _tr.panic("WbemPersistenceConsumer::map() " + errMsg);

                cleanupOnError();
                String[] asErrorIds = {"detachedDc.DatabaseError"};
                throw new DCException (38, CLASSNAME, METHOD, errMsg, null, asErrorIds);
            }

        // Now peek at the stack, yielding the source bean to be added to an association
		DataTraversal dt = (DataTraversal) stackTraversals.peek();
		// Peeked, not popped, so several map calls can add to the same source before
		// stopTraversal.
		if ( dt == null )
			{
				// this is bad news
				errMsg = "peek() returned null in map";
				_tr.panic( errMsg );

				cleanupOnError();
				String[] asErrorIds = {"detachedDc.InternalError"};
				throw new DCException (3, CLASSNAME, METHOD, errMsg, null,asErrorIds);
			}

        // Now add an Association between Source and Destination objects
        if ( wt.getAssocPropList().length > 0 )
            {
                // With association properties a separate association bean is built with both roles
                // set, its properties copied when oAssoc is given, and inserted directly. Without
                // them the else branch only adds dbDest to the set cleared in startTraversal.
                DataBean dbAssoc = dt.dbSource.createAssociation(
                    wt.getAssocName(),
                    wt.getClassName(),
                    wt.getThisRole() );

                dbAssoc.setAttribute( wt.getThisRole(), dt.dbSource );
                dbAssoc.setAttribute( wt.getThatRole(), dbDest );

                if ( oAssoc != null )
                    {
                        for ( int i=0; i<wt.getAssocPropList().length; i++ )
                            {
                                String sProperty = wt.getAssocPropList()[i];
                                String sValue = this.getProperty( oAssoc, sProperty );
                                if ( sValue != null )
                                    setAttribute( dbAssoc, sProperty, sValue );
                            }
                    }

                dbAssoc.setAttribute( "nodeID", Long.toString( nMxNodeId ));
                dbAssoc.setAttribute( "snapshotID", Long.toString( nSnapshotId ));

                try
                    {
                        // insert returns the new LUID; a negative value is treated as a failure
                        // with rollback and DCException code 38.
                        Long lLuid = dop.insert( dbAssoc );

                        if ( lLuid.longValue() < 0 )
                            {
                                errMsg = "Error, dop.insert() for association (with data) " + wt.getAssocName() + " from " +
                                    sSourceName + ".  Insert returned a neg#: " + lLuid;
                                _tr.panic( "WbemPersistenceConsumer::map() " + errMsg );

                                cleanupOnError();
                                String[] asErrorIds = {"detachedDc.DatabaseError"};
                                throw new DCException (38, CLASSNAME, METHOD, errMsg, null, asErrorIds);
                            }
                        else
                            {
                                _tr.fine( "WbemPersistenceConsumer::map() " +
                                           "successfully inserted an Association with data assigning LUID: " +
                                           lLuid);
                                // Recorded on the source so the saveOrUpdate in stopTraversal
                                // includes it.
                                dt.dbSource.addAssociation( dbAssoc );
                            }
                    }

                catch ( DataAccessException dae )
                    {
                        errMsg = "DataAccessException on dop.insert() for association (with data) " + wt.getAssocName() + " from " + sSourceName;
                        _tr.panic( errMsg + ".  " + dae.toString() );
                        _tr.exception(dae);
                        cleanupOnError();

                        String[] asErrorIds = {"detachedDc.DatabaseError"};
                        throw new DCException (38, CLASSNAME, METHOD, errMsg, dae, asErrorIds);
                    }
            }

        else
                dt.setAssocs.add( dbDest );

        // do strong stitch if it is requested

        if ( wt.getStitch() == WbemTraversal.STITCH_STRONG )
            {
                // Strong stitch: after the destination is stored, existing association beans of
                // the stitch association type whose stitch property matches are redirected to
                // point at it.
                String sStitchProp = wt.getStitchProp();
                String sStitchValue = this.getProperty( oDest, sStitchProp );
                if ( sStitchValue == null )
                    {
                        _tr.error( "Strong stitching: getProperty( " + sStitchProp + ") returned null" );

                        return -9;
                    }

                DataBean dbFinder = null;

                try
                    {
                        // Errors from here on return negative codes instead of throwing, so the
                        // destination and association already written remain in the transaction.
                        dbFinder = DataBeanFactory.createDataBean( wt.getStitchAssoc());
                    }

                catch ( Exception e )
                    {
                        _tr.error( "Strong stitching: Exception (" + e.getMessage() + ") on createDataBean for association" );
                        _tr.exception(e);
                        return -10;
                    }

                // Lookup by stitch value within this snapshot only; nodeID is not set, so matches
                // from other nodes are included.
                setAttribute( dbFinder, wt.getStitchProp(), sStitchValue );

                dbFinder.setAttribute( "snapshotID", Long.toString( nSnapshotId ));

                Collection c = null;

                try
                    {
                        c = dop.read( dbFinder, true );
                    }

                catch ( DataAccessException dae )
                    {
                        _tr.error( "Strong stitching: Exception (" + dae.getMessage() + ") on dop.read() for association" );
                        _tr.exception(dae);

                        return -11;
                    }

                if ( !c.isEmpty() )
                    {
                        // now write it back to the database

                        Iterator itr = c.iterator();
                        while ( itr.hasNext() )
                            {
                                DataBean dbAssoc = (DataBean) itr.next();
                                // Every match, not just the first, gets its stitch role set to the
                                // new destination.
                                dbAssoc.setAttribute( wt.getStitchRole(), dbDest );

                                try
                                    {
                                        // A failed save is logged and the loop continues with the
                                        // remaining associations.
                                        dop.saveOrUpdate( dbAssoc );
                                    }

                                catch ( DataAccessException dae )
                                    {
                                        _tr.error( "Strong stitching: Exception (" + dae.getMessage() + " on dop.saveOrUpdate() for association" );
                                        _tr.exception(dae);
                                    }
                            }
                    }

                else
                    _tr.warning( "**** no stitch association found ****" );

            }

        // Also returned when no stitch association was found, since that case only logs a warning.
        return 0;
    }
//-----------------------------------------------------------------------------
    public int map( CIMObjectPath pSource, Enumeration eAssoc, Enumeration eDest, String sSourceName, WbemTraversal wt, int nLevel )
        throws
            DCException
    {
        // Enumeration-based variant: does no work and always returns 0.
        final String  METHOD    = "map(6)";

        return 0;     // not supported
    }
    
  /**
    * Instantiates the named handler classes.
    *
    * @param handlers list of handler class names
    * @return a list of DerivedPropertyHandler instances,
    * or null if handlers is null
    */

    public List createHandlers(List handlers)
    {
        // A null input yields null rather than an empty list, which stopNavigation uses to skip
        // handlers altogether.
        if (handlers == null)
        {
            _tr.finest("setHandlers(): handlers list is null");
            return null;
        }
        _tr.finest("setHandlers(): got handlers list, size=" + handlers.size());

        ArrayList handlerList = new ArrayList();

        Iterator it = handlers.iterator();
        while(it.hasNext())
        {
            String handlerClass = (String)it.next();
            Class c;
            try
            {
                // Each name is loaded and instantiated through its no-argument constructor.
                // Unknown, inaccessible or non-instantiable classes and objects that are not
                // DerivedPropertyHandler are logged and skipped, so the list may be shorter than
                // the input or empty; a throwable from the constructor itself is not caught here.
                c = Class.forName(handlerClass);
                Object o = c.newInstance();
				if (o instanceof DerivedPropertyHandler)
                {
                    handlerList.add(o);
                }
                else
                {
                    _tr.error("WbemPersistenceConsumer: Handler not an instance of DerivedPropertyHandler: " + o.getClass().getName());
                }
            }
            catch (ClassNotFoundException e)
            {
                _tr.exception(e);
            }
            catch (IllegalAccessException e)
            {
				_tr.exception(e);
            }
            catch (InstantiationException e)
            {
				_tr.exception(e);
            }

        }

        // Holds only DerivedPropertyHandler instances, in input order.
        return handlerList;
    }
   /**
    * Closes the given DataOperations and logs any failure instead of throwing, so error paths can
    * call it without hiding the exception they are about to throw.
    */
   private void closeDataOperations( DataOperations dop, String method )
    {
        if( dop == null) return;
        try
        {
            dop.close();
        }
        catch (DataAccessException dae)
        {
            _tr.panic("WbemPersistenceConsumer::" + method + " DataAccessException closing DataOperations: " + dae.toString());
            _tr.exception(dae);
        }
        catch (Exception e)
        {
            _tr.panic("WbemPersistenceConsumer::" + method + " Unexpected Exception closing DataOperations: " + e.toString());
            _tr.exception( e );
        }
    }

    /**
     * Rolls back and closes dop before a DCException is thrown; a failed rollback is logged and
     * the close is still tried.
     */
    private void cleanupOnError()
    {
       if(dop == null) return;
       try
       {
            dop.rollbackTransaction();
       }
       catch (DataAccessException dae)
       {
           _tr.panic("rollbackTransaction threw exception in cleanupOnError()");
           _tr.exception( dae );
       }
       closeDataOperations(dop, "cleanupOnError");
    }

    /**
     * Public way for the caller to abandon a navigation: same rollback-then-close sequence as
     * cleanupOnError, with its own log text, and nothing when startNavigation never created dop.
     */
    public void abort()
    {
       if(dop == null) return;
       try
       {
            dop.rollbackTransaction();
       }
       catch (DataAccessException dae)
       {
           _tr.panic("rollbackTransaction threw exception in abort()");
           _tr.exception( dae );
       }
       closeDataOperations(dop, "abort");
    }

    /**
     * Returns null when the instance lacks the property or it has no value, otherwise the
     * CIMValue's string form; callers use null to mean "skip this attribute".
     */
    String  getProperty( CIMInstance oObject, String sPropertyName )
    {
        CIMProperty p = oObject.getProperty( sPropertyName );
        if ( p == null )
            return null;

        CIMValue v = p.getValue();
        if ( v == null )
            return null;

        return v.toString();
}
    /**
     * Writes a string attribute, replacing a value longer than the column limit with the
     * CRC32-suffixed tail from getTruncatedAttributeValue. maxLen is looked up here only for the
     * error message.
     */
    private void setAttribute(DataBean bean, String attributeName, String attributeValue)
    {
       int maxLen = -1;

       // An IllegalArgumentException means the limit is unknown; maxLen stays -1 and the full
       // value is stored.
       try{maxLen = dop.getMaxLengthOfAttribute(bean, attributeName);}
       catch (IllegalArgumentException iae)
       {
           // max length unknown; the value is stored anyway
       }

       // Decides on truncation separately from the lookup above, so a value is cut only when a
       // positive limit is known and exceeded.
       boolean lengthExceeded = attributeLengthExceeded(bean, attributeName, attributeValue);

       if(lengthExceeded)
       {
           String newValue = getTruncatedAttributeValue(bean, attributeName, attributeValue);
           bean.setAttribute(attributeName, newValue);
           _tr.error(  "WbemPersistenceConsumer::SetAttribute() " +
                            "Max Attribute Length (" +
                            maxLen + ") Exceeded. " +
                            "Attempting to insert into database a truncated value for " +
                            bean.getClass() + "attribute " + attributeName + " (with " +
                            attributeValue.length() + " characters), value = " +
                            attributeValue + ".  " +
                            "Truncated value is: " + newValue);
       }
       else
       {
           bean.setAttribute(attributeName, attributeValue);
       }

    }

    /**
     * Despite the flag's name, true means "exceeded" and !maxLengthExceeded (false) is the normal
     * answer. Returns false when dop, value or name is null, when the limit is unknown, or when it
     * is 0, which is read as no limit. Example: limit 10 and a 12-character value give true; a
     * 10-character value gives false.
     */
    private boolean attributeLengthExceeded(DataBean bean, String attributeName, String attributeValue)
    {
      boolean maxLengthExceeded = true;
      
      if (dop == null || attributeValue == null || attributeName == null)
      {
         return !maxLengthExceeded;
      }
      int maxLen = -1;

       try{maxLen = dop.getMaxLengthOfAttribute(bean, attributeName);}
       catch (IllegalArgumentException iae)
       {
           return !maxLengthExceeded;
       }

      if(maxLen == 0)
          return !maxLengthExceeded;

      boolean decision = !maxLengthExceeded;
      if (attributeValue.length() > maxLen)
      {
          // Logged at finer level; setAttribute reports the actual truncation at error level.
          _tr.finer( "WbemPersistenceConsumer::attributeLengthExceeded() " +
                   "ERROR max database length (" +
                          maxLen + ") Exceeded for " +
                          bean.getClass() + "attribute " + attributeName +
                          " with " +maxLen + " characters, value = " +
                          attributeValue + ".  " +
                          "An attempt will be made to append a crc32 to this attribute value " +
                          "and trim the combined value down to the max length of characters: " +
                          maxLen + ".  SHOULD A BUG BE FILED AGAINST THE SMI-S PROVIDER FOR THIS DEVICE ???");

            decision = maxLengthExceeded;
      }

      return decision;
    }

    /**
     * Appends the decimal CRC32 of the value and keeps the last maxLen characters. Example: a
     * 12-character value with checksum 123456 gives an 18-character string; with maxLen 10 the
     * start index is 8, so the result is the value's last 4 characters followed by 123456.
     */
    private String getTruncatedAttributeValue(DataBean bean, String attributeName, String attributeValue)
    {
            String sTruncatedAttributeValue = null;
            int maxLen = -1;

            if(attributeValue == null || bean == null || attributeName == null)
            {
                // Returns null for null inputs or an unknown limit; the caller only asks after
                // attributeLengthExceeded reported a known positive limit.
                return null;
            }

            try{maxLen = dop.getMaxLengthOfAttribute(bean, attributeName);}
            catch (IllegalArgumentException iae)
            {
                return null;
            }

            // append a CRC32 of the value and keep the last maxLen characters
            CRC32  checksum = new CRC32();
            // getBytes() uses the platform's default charset, so the checksum of non-ASCII text
            // depends on that charset.
            checksum.update( attributeValue.getBytes() );
            long lSum = checksum.getValue();
            String sSum = attributeValue + Long.toString( lSum );
            // Positive whenever the value is longer than maxLen; a negative index would make
            // substring throw, which the catch turns into null.
            int startIndex = sSum.length() - maxLen;
            try
            {
                sTruncatedAttributeValue = sSum.substring(startIndex);
            }
            catch(IndexOutOfBoundsException e)
            {
                return null;
            }

            return sTruncatedAttributeValue;
    }

}
