/*
 * Connects to a CIM object manager, reads a control file of navigation patterns, finds the systems
 * that conform to a registered profile, and prints the properties of every object reached by
 * walking association chains from each system. main fills the connection settings from the
 * arguments or a Gui prompt, then calls connect, parse, findDevices, processDevice for each
 * device, and close, in that order. parse and its helpers share a cursor (nPos), the current role
 * and an echo string, and they write each parsed line into parallel arrays indexed by line and
 * step. associate reads those arrays recursively. findDevices filters on the profile taken from
 * the first control line, so parse must run before it.
 */
import com.hp.storage.util.Gui;
import com.hp.wbemutil.CIMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;

/**
 * Simple CIM test.
 */
public class CimTest
   {
    private final static String TOOL    = "CimTest";
    private final static String VERSION = "01.01.02";

    /**
     * Stays null until connect(String, boolean) builds a client; each attempt closes the previous
     * client before replacing it.
     */
    protected CIMClient    _cClient = null;
    protected CIMNameSpace _cNameSpace;
    protected String       _sNameSpace;
    /**
     * Chosen from the port by connect() and inverted when the one retry is made with the other
     * protocol.
     */
    protected boolean      _bSSL;

    private   String _user;
    private   String _pass;
    private   String _hostname;
    private   String _port;

    /**
     * _vpDevice and _voDevice are filled together in findDevices, so index i in both refers to the
     * same device; processDevice reads only the paths.
     */
    private Vector _vpDevice     = new Vector();
    private Vector _voDevice     = new Vector();
    /**
     * Property names fetched and printed for each device at indent 0.
     */
    private Vector _vsDeviceList = new Vector();
    private Vector _vsRegProfList = new Vector();
    /**
     * Set by processDevice before any association walk; getPathFromObject reads it, so it must not
     * be used before a device is chosen.
     */
    private CIMObjectPath _pDevice = null;

    // 1 = associator names, 2 = full associator instances.
    private int _method = 1;

    // Contains the navigation patterns.
    String sProfile;
    /**
     * Row index that parseControl writes into and, after parse, the number of usable navigation
     * lines; row 0 must name the profile.
     */
    int    nNavigation = 0;
    /**
     * Rows are control lines and columns are association steps, so ten lines of ten steps fit; an
     * eleventh line or step throws ArrayIndexOutOfBoundsException, which parse catches, and
     * reading stops.
     */
    String[][] aasAssoc = new String[10][10];
    /**
     * Holds the text between parentheses after an association name, or null when no role was
     * written.
     */
    String[][] aasRole  = new String[10][10];
    String[][] aasObject  = new String[10][10];
    /**
     * Attribute names from the braces after an object; an empty vector means every property is
     * printed.
     */
    Vector[][] aavsAttribs = new Vector[10][10];
    /**
     * Echo of each line as parsed, printed as a heading; it contains profile, associations and
     * objects but not roles or attributes.
     */
    String[] asPrint = new String[10];
    /**
     * Step count per line; associate stops recursing when its step index reaches this value.
     */
    int[] anAssoc = new int[10];
    // Get/Set by parse.
    int      nPos         = 0;
    int      nAssociation = 0;
    /**
     * Working value for getAssociation: reset to "" before each step and set to null when no
     * parenthesis follows the association.
     */
    String   sRole        = null;
    /**
     * Rebuilt text of the line, extended piece by piece as the parse moves forward.
     */
    String   sOut         = null;

    // List of known profile names.
    private static final String[] asProfiles = {"Array", "Switch",
                                "In Band Virtualization", "Storage Library",
                                "FC HBA"};

    /** Constructor */
    public CimTest( String hst, String prt, String usr, String pas,
        String ns )
       {
        // The constructor only stores and prints settings; no connection is made until connect()
        // runs.
        _hostname   = hst;
        _port       = prt;
        _user       = usr;
        _pass       = pas;
        _sNameSpace = ns;

        System.out.println( "HOST   = " + _hostname );
        System.out.println( "PORT   = " + _port );
        System.out.println( "NAMESP = " + _sNameSpace );
        System.out.println( "USER   = " + _user );
        System.out.println( "PASSWD = *****" );

        // Create list of property names to retrieve for a Device.
        _vsDeviceList.add( "Name" );
        // getInstance is given this list for the device path, so only these properties are fetched
        // for a device.
        _vsDeviceList.add( "NameFormat" );
        _vsDeviceList.add( "ElementName" );
        _vsDeviceList.add( "Dedicated" );
        _vsDeviceList.add( "OperationalStatus" );
        _vsDeviceList.add( "Caption" );
        _vsDeviceList.add( "Description" );

        // Create list of property names to retrive for register profile.
        _vsRegProfList.add( "RegisteredName" );
       }

    /** Try to connect to the CIMOM. */
    protected void connect() throws Exception
       {
        // Port 5988 starts with plain HTTP; any other port, for example 5989, starts with HTTPS.
        if ( _port.equals("5988") )
            _bSSL = false;
        else
            _bSSL = true;

        try
           {
            connect( _sNameSpace, _bSSL );
           }
        catch ( CIMException ce )
           {
            printError( "connecting with SSL=" + _bSSL, ce );

            // For the two standard ports no second protocol is tried; for another port, for
            // example 15988, the opposite protocol is tried once.
            if ( _port.equals("5988") || _port.equals("5989") )
               {
                throw new Exception( "connect failed" );
               }

            _bSSL = !_bSSL;
            try
               {
                connect( _sNameSpace, _bSSL );
               }
            catch ( CIMException ce2 )
               {
                printError( "connecting with SSL=" + _bSSL, ce2 );
                throw new Exception( "connect failed" );
               }
           }
       }

    /** Create CIMClient using supplied namespace and SSL flag. */
    protected void connect( String sNameSpace, boolean bSSL )
        throws CIMException
       {
        String sProtocol = "http";
        if ( bSSL ) sProtocol = "https";

        CIMNameSpace cNameSpace = new CIMNameSpace(
            sProtocol + "://" + _hostname + ":" +_port, sNameSpace );
        try
           {
            // Closing first keeps a failed first attempt from leaving its client open during the
            // retry.
            if ( _cClient != null ) _cClient.close();
            _cClient = new CIMClient( cNameSpace,
                _user, _pass, 2 );
            _cClient.setTimeout( WbemToolUtil.getCimClientTimeout() );

            // Validate the connection here - any exception is hit here.
            _cClient.enumerateInstanceNames( new CIMObjectPath(
                "CIM_ComputerSystem" ) );
           }
        catch ( CIMException ce )
           {
            System.out.println( "Exception connecting: " +
                                "ID=" + ce.getID() +
                                "; Msg=" + ce.getMessage() );
            // Rethrown so connect() can report the error and decide whether to retry.
            throw ce;
           }
    }

    /** Get the devices we are going to do. */
    protected void findDevices()
       {
        System.out.println( "Finding devices of profile " + sProfile + " ..." );

        try
           {
            // Find registered profile.
            Enumeration  eRegisteredProfile =
                _cClient.enumerateInstanceNames( new CIMObjectPath(
                    "CIM_RegisteredProfile" ) );
            // Each registered profile instance is fetched one by one so its RegisteredName can be
            // compared.
            while ( eRegisteredProfile.hasMoreElements() )
               {
                CIMObjectPath pRegisteredProfile =
                    ( CIMObjectPath )eRegisteredProfile.nextElement();

                CIMInstance oRegisteredProfile = _cClient.getInstance(
                    pRegisteredProfile, false, false, false, null );
                String sRegisteredName = getStringProperty(
                    oRegisteredProfile, "RegisteredName" );
                // A name matches when it starts or ends with the profile, so both "Array" and a
                // longer name ending in "Array" match. The placeholders "MISSING", "UNKNOWN" and
                // "BADTYPE" from getStringProperty match none of the known profile names.
                if ( ( sRegisteredName.startsWith(sProfile) ) ||
                     ( sRegisteredName.endsWith(sProfile) )  )
                   {
                    System.out.println( "  " + pRegisteredProfile.toString() );

                    // Enumerate associated device.
                    Enumeration eDevice = CIMUtil.associatorNames( _cClient,
                        pRegisteredProfile, "CIM_ElementConformsToProfile",
                        "CIM_System", null, null );
                    // Systems are reached through CIM_ElementConformsToProfile; a system linked to
                    // two matching profile instances is added twice.
                    while ( eDevice.hasMoreElements() )
                        {
                        CIMObjectPath pDevice = ( CIMObjectPath )
                            eDevice.nextElement();
                        System.out.println( "    " + pDevice.toString() );

                        // If this getInstance fails, the whole search ends in the catch below, but
                        // devices saved before the failure are kept.
                        CIMInstance oDevice = _cClient.getInstance(
                            pDevice, false, false, false, null );

                        // Save for later.
                        _vpDevice.add( pDevice );
                        _voDevice.add( oDevice );
                       }
                   }
               }
           }
        catch ( CIMException ce )
           {
            // A CIM failure stops the search at that point; the devices already collected are
            // still processed by main.
            System.out.println(
                "EXCEPTION ENUMERATING RegisteredProfile!!!!! " );
            ce.printStackTrace();
           }
       }

    /** Number of devices found. */
    protected int getDeviceCount()
       {
        // Equal to the size of _vpDevice, because both vectors are filled in pairs.
        return _voDevice.size();
       }

    /** Read the control file and parse it. */
    protected void parse( String filename ) throws Exception
       {
        System.out.println( "\nParsing control file ..." );

        File f = new File( filename );
        BufferedReader br = null;

        try
           {
            String sPath = f.getCanonicalPath();
            br = new BufferedReader( new FileReader(sPath) );

            String sLine;
            int nLine = 0;
            while ( (sLine = br.readLine()) != null )
                {
                 nLine ++;
                 // Comment and blank lines are skipped without using a row, but nLine still counts
                 // them, so error messages give the real file line.
                 if ( sLine.startsWith("#") ) continue;
                 if ( sLine.trim().equals("") ) continue;

                 // If parseControl throws, the catch below ends reading. The row it partly wrote
                 // is ignored because nNavigation is not incremented for it.
                 parseControl( sLine, nLine );

                 // Only a successfully parsed line advances the row index, so nNavigation is both
                 // the next row and the count processDevice walks.
                 nNavigation ++;
               }
           }
        catch (Exception e)
           {
            // Format errors are printed here rather than thrown, so main checks sProfile to find
            // out whether the first line was accepted.
            e.printStackTrace();
           }
        finally
           {
            // An IOException from close propagates to main, which prints it and continues.
            if ( br != null ) br.close();
           }
       }

    /** Parse a single line of control file. */
    protected void parseControl( String sControl, int nLine )
        throws Exception
       {
        // nPos still being 0 after the prefix checks marks "no match"; this works because every
        // profile name is non-empty.
        nPos = 0;

        // First line is special.
        if ( nNavigation == 0 )
           {
            // Look for a known profile name.
            for ( int i=0; i<asProfiles.length; i++ )
               {
                // The first entry in asProfiles order that prefixes the line wins; for example
                // "Array--..." sets sProfile to "Array" and nPos to 5.
                if ( sControl.startsWith( asProfiles[i] ) )
                   {
                    sProfile = asProfiles[i];
                    sOut = asProfiles[i];
                    nPos = asProfiles[i].length();
                    break;
                   }
               }
            if ( nPos == 0 )
               {
                throw new Exception(
                    "Line " + nLine + " does not start with a known profile " +
                    "name" );
               }
           }
        else
           {
            // Only accept lines starting with the profile name.
            if ( sControl.startsWith( sProfile ) )
               {
                sOut = sProfile;
                nPos = sProfile.length();
               }
            if ( nPos == 0 )
               {
                throw new Exception(
                    "Line " + nLine + " does not start with matching profile " +
                    "name" );
               }
           }

        // Loop:
        //   Parse association.
        //   Parse role.
        //   Parse object.
        //   Parse attributes.
        //   Maybe loop again.
        nAssociation = 0;
        // Each step has the form --Assoc(Role)->[Object]{a,b}. The loop repeats while anything
        // non-blank remains, so "Array--A->[B]--C->[D]{Name}" yields two steps, with attributes
        // only on the second. Whitespace between steps makes the next "--" check fail.
        do
            {
             // Init for parsing.
             sRole = "";

             String sAssoc = getAssociation( sControl, nLine );
             aasAssoc[nNavigation][nAssociation] = sAssoc;
             aasRole[nNavigation][nAssociation] = sRole;

             Vector vsAttribs = new Vector();
             String sObject = getObject( sControl, nLine, vsAttribs );
             aasObject[nNavigation][nAssociation] = sObject;
             aavsAttribs[nNavigation][nAssociation] = vsAttribs;

             nAssociation ++;
            }
        while ( ! sControl.substring(nPos).trim().equals("") );
        // Saved only after every step parsed, so associate never sees a count that includes a
        // failed step.
        anAssoc[nNavigation] = nAssociation;
        asPrint[nNavigation] = sOut;
       }

    /** Extract the association and role from the line. */
    protected String getAssociation( String sCtrl, int nLine )
        throws Exception
       {
        // Expects the cursor at "--"; anything else, including a space, throws with the column.
        String sAssoc = "";

        // Bypass connecting dash (--).
        if ( ! sCtrl.substring(nPos).startsWith("--") )
            throw new Exception( "Line " + nLine + ", col " + nPos + ": " +
                "expected '--'" );
        sOut = sOut + "--";
        nPos = nPos + 2;

        // Get the association name.
        while ( (sCtrl.charAt(nPos) != '(') && (sCtrl.charAt(nPos) != '-') )
           {
            sAssoc = sAssoc + sCtrl.charAt(nPos);
            nPos ++;
           }
        sOut = sOut + sAssoc;

        // Is there an optional role?
        if (sCtrl.charAt(nPos) == '(')
           {
            nPos ++;

            // Get the role name.
            while ( sCtrl.charAt(nPos) != ')' )
               {
                sRole = sRole + sCtrl.charAt(nPos);
                nPos ++;
               }

            // Skip past right paren.
            nPos ++;
           }
        else
           {
            // A null role sends no role filter to the association call.
            sRole = null;
           }

        // Skip right arrow.
        if ( ! sCtrl.substring(nPos).startsWith("->") )
            throw new Exception( "Line " + nLine + ", col " + nPos + ": " +
                "expected '->'" );
        // The arrow must follow directly after the name or the closing parenthesis.
        sOut = sOut + "->";
        nPos = nPos + 2;

        return sAssoc;
       }

    /** Extract the object name and attributes. */
    protected String getObject( String sCtrl, int nLine, Vector vsAttribs )
        throws Exception
       {
        String sObject = "";

        // Open bracket.
        if ( ! sCtrl.substring(nPos).startsWith("[") )
            throw new Exception( "Line " + nLine + ", col " + nPos + ": " +
                "expected '['" );
        sOut = sOut + "[";
        nPos = nPos + 1;

        // Get the object name.
        while ( sCtrl.charAt(nPos) != ']' )
           {
            sObject = sObject + sCtrl.charAt(nPos);
            nPos ++;
           }
        sOut = sOut + sObject + "]";
        nPos = nPos + 1;

        // A line ending right after ']' returns with an empty attribute list.
        if (nPos >= sCtrl.length())
           {
            return sObject;
           }

        // Is there an optional attribute list?
        if (sCtrl.charAt(nPos) == '{')
           {
            nPos ++;

            // Get the attributes name.
            while ( sCtrl.charAt(nPos) != '}' )
               {
                // Attribute name.
                String sAttrib = "";

                // Accept char unless comma or right brace.
                while ( (sCtrl.charAt(nPos) != ',') &&
                        (sCtrl.charAt(nPos) != '}')  )
                   {
                    sAttrib = sAttrib + sCtrl.charAt(nPos);
                    nPos ++;
                   }

                // Save the attribute.
                vsAttribs.addElement( sAttrib );

                // Was the last seen char a comma?
                if (sCtrl.charAt(nPos) == ',')
                   {
                    // Yes, iterate again.
                    nPos ++;
                   }
               }

            // Skip past right brace.
            nPos ++;
           }

        return sObject;
       }

    /** Call whatever we are doing. */
    protected void doDevice( int i ) throws Exception
       {
        // Only delegates; main calls processDevice directly.
        processDevice( i );
       }

    /** Process one device. */
    protected void processDevice( int i ) throws Exception
       {
        long lInfStartMillis = new Date().getTime();

        _pDevice = ( CIMObjectPath )_vpDevice.elementAt( i );

        // The device header and its fixed properties print at indent 0, before any navigation.
        printObject( _pDevice, _vsDeviceList, 0 );

        // Each parsed line is walked separately, starting at step 0 from the device path.
        for (int j=0; j<nNavigation; j++)
           {
            System.out.println( "\n" + asPrint[j] + "\n" );

            associate( _pDevice, j, 0 );
           }

        long lInfEndMillis = new Date().getTime();

        System.out.println( "" );
        System.out.println( "Execution Time:  " +
                getElapsedTime(lInfStartMillis, lInfEndMillis) );
        System.out.println( "" );
       }

    /** Process all associations. */
    protected void associate( CIMObjectPath pObject, int nNav, int nAssoc )
       {
        // Base case of the recursion: the depth equals the step count of line nNav.
        if (nAssoc >= anAssoc[nNav])
           {
            return;
           }

        Enumeration theEnum = null;
        CIMObjectPath pObject2 = null;
        try
           {
            // Method 1 fetches names only, and printObject then calls getInstance per object.
            // Method 2 fetches full instances in one call and rebuilds each path afterwards.
            if (_method == 1)
               {
                theEnum = CIMUtil.associatorNames( _cClient, pObject,
                    aasAssoc[nNav][nAssoc], aasObject[nNav][nAssoc], null,
                    aasRole[nNav][nAssoc] );
               }
            if (_method == 2)
              {
               String[] asAttribs = new String[aavsAttribs[nNav][nAssoc].size()];
               asAttribs = (String[])aavsAttribs[nNav][nAssoc].toArray(asAttribs);
               theEnum = _cClient.associators( pObject,
                   aasAssoc[nNav][nAssoc], aasObject[nNav][nAssoc], null,
                  aasRole[nNav][nAssoc], true, false, null );
              }
           }
        catch ( CIMException e )
           {
            // A failure leaves theEnum null, so only this branch of the walk stops; sibling
            // objects at earlier steps continue.
            System.out.println( "** Exception enumerating association " +
                aasAssoc[nNav][nAssoc] + " to object " +
                aasObject[nNav][nAssoc] );
            e.printStackTrace();
           }

        // Nothing to walk if the enumeration failed.
        if ( theEnum == null )
            return;

        // Associated object found?
        if ( ! theEnum.hasMoreElements() )
            System.out.println( "** NO "+aasObject[nNav][nAssoc]+" found" );

        // Get all associated objects.
        while ( theEnum.hasMoreElements() )
           {
            // Each result prints at indent 2 + 2 * step (2 spaces at step 0, 4 at step 1) and is
            // then followed to the next step, so the output is a depth-first tree.
            if (_method == 1)
               {
                pObject2 = ( CIMObjectPath )theEnum.nextElement();
                printObject( pObject2, aavsAttribs[nNav][nAssoc],
                    2 + 2*nAssoc );
               }
            if (_method == 2)
               {
                // The instance is printed from what the call returned, with no further fetch.
                CIMInstance oObject2 = ( CIMInstance )theEnum.nextElement();
                printObject( oObject2, aavsAttribs[nNav][nAssoc],
                    2 + 2*nAssoc );

                // Trick to get CIMObjectPath.
                pObject2 = getPathFromObject( oObject2 );
               }

            // Process next level.
            associate( pObject2, nNav, nAssoc+1 );
           }
       }

    /**
     * Errors on close are ignored because the program exits right after.
     */
    protected void close()
       {
        try
           {
            _cClient.close();
           }
        catch ( CIMException ce )
           {
           }
       }

    protected void printObject( CIMInstance o, Vector vsField, int nIndent )
       {
        // One space per indent level, for example 4 spaces at step 1.
        String sIndent = "";
        for (int i=0; i<nIndent; i++)
           {
            sIndent = sIndent + " ";
           }

        CIMProperty prop;
        System.out.println( sIndent + "--" + o.getName() + "--" );

        int n = vsField.size();
        // An empty field list prints every property the instance carries; the "?" name is used
        // only if a listed property is null, which cannot happen here.
        if ( n == 0 )
           {
            // No properties specified - get them all.
            Vector vProps = o.getProperties();
            for ( int i=0; i<vProps.size(); i++ )
               {
                prop = ( CIMProperty )vProps.elementAt( i );
                printProperty( prop, sIndent, "?" );
               }
           }
        else
           {
            // Print the specified properties.
            for ( int i=0; i<n; i++ )
               {
                // A property that was not returned comes back null and is reported by
                // printProperty under the requested name.
                prop = o.getProperty( ( String )vsField.get( i ) );
                printProperty( prop, sIndent, (String)vsField.get(i) );
               }
           }
       }

    protected void printObject( CIMObjectPath p, Vector vsField, int nIndent )
       {
        int n = vsField.size();
        CIMInstance object;

        // The path overload fetches the instance first, passing the field list or, when it is
        // empty, null so that the server returns all properties.
        if ( n == 0 )
           {
            // Use all properties.
            try
               {
                object = _cClient.getInstance(p, false, false, false, null);
               }
            catch ( CIMException ce )
               {
                // A failed fetch prints the trace and skips only this object; associate still
                // recurses from its path.
                ce.printStackTrace();
                return;
               }
           }
        else
           {
            // Use specified properties;
            try
               {
                String[] asField = new String[vsField.size()];
                object = _cClient.getInstance(p, false, false, false,
                   ( String[] )vsField.toArray(asField ) );
               }
            catch ( CIMException ce )
               {
                ce.printStackTrace();
                return;
               }
           }

        printObject( object, vsField, nIndent );
       }

    protected void printProperty( CIMProperty prop, String sIndent,
        String sPropName )
       {
        // Three outputs: "<not present>" for a missing property, "<no value>" for a null value,
        // otherwise "Name=value (type)".
        if ( prop == null )
           {
            System.out.println( sIndent + sPropName + "=<not present>" );
            return;
           }

        CIMValue value = prop.getValue();
        if ( value == null )
           {
            System.out.println( sIndent + prop.getName() + "=<no value>" );
            return;
           }

        System.out.println( sIndent + prop.getName() + "=" +
                            value.toString() + " (" +
                            value.getType().toString() + ")" );
       }

    private CIMObjectPath getPathFromObject( CIMInstance o )
       {
        // Build the path from the key values; namespace and host come from the device path.
        String cn = o.getClassName();
        // The instance's key values alone rebuild its path.
        Vector vKeyVals = o.getKeyValuePairs();
        CIMObjectPath p = new CIMObjectPath( cn, vKeyVals );
        p.setNameSpace( _pDevice.getNameSpace() );
        p.setHost( _pDevice.getHost() );

        return p;
       }

    private void printError( String sErrorMsg, CIMException ce )
       {
        System.out.println( "*** Error " + sErrorMsg + " - " +
                            ce.getMessage() + " (" + ce.getID() + ") ***" );
       }

    private void printException( String sErrorMsg, CIMException ce )
       {
        System.out.println( "*** Error " + sErrorMsg + " - " +
                            ce.getMessage() + " (" + ce.getID() + ") ***" );
        ce.printStackTrace();
       }

    private String getElapsedTime( long lStart, long lEnd )
       {
        // For 125,340 ms: 2 minutes, remainder 5,340 gives 5 seconds, and 340 ms, shown as "2
        // minutes,  5 seconds,  340 ms". Zero minutes or seconds are omitted, a value of 1 is
        // singular, and milliseconds always appear.
        long lTotalTime = lEnd - lStart;

        int iMinutes = ( int )( lTotalTime / (60 * 1000) );
        int iSeconds = ( int )(
            ( lTotalTime % (60 * 1000) ) / 1000 );
        int iMilliSeconds = ( int )( lTotalTime % 1000 );

        // Adjust output string to display elapsed time
        String sElapsedTime = "";
        if ( iMinutes == 1 )
            sElapsedTime = sElapsedTime + iMinutes + " minute,  ";
        else if ( iMinutes > 1 )
            sElapsedTime = sElapsedTime + iMinutes + " minutes,  ";
        if ( iSeconds == 1 )
            sElapsedTime = sElapsedTime + iSeconds + " second,  ";
        else if ( iSeconds > 1 )
            sElapsedTime = sElapsedTime + iSeconds + " seconds,  ";
        sElapsedTime = sElapsedTime + iMilliSeconds + " ms";

        return sElapsedTime;
       }


    private String getStringProperty( CIMInstance inst, String prop )
        {
        // Returns "MISSING", "UNKNOWN" or "BADTYPE" instead of throwing, so callers always get a
        // non-null string.
        CIMProperty instProp = inst.getProperty( prop );
        if ( instProp == null )
            {
            System.out.println( "** Missing property for String " + prop );
            return( "MISSING" );
            }

        CIMValue instVal = instProp.getValue();
        if ( instVal == null )
            {
            System.out.println( "** Missing value for String " + prop );
            return( "UNKNOWN" );
            }

        // Only a STRING-typed value is cast and trimmed; any other CIM type gives "BADTYPE".
        if ( instVal.getType().getType() == CIMDataType.STRING )
            {
            return( ( (String)instVal.getValue() ).trim() );
            }
        else
            {
            return( "BADTYPE" );
            }
        }


    /** Display the command line syntax for this tool on the console. */
    public static void displaySyntax()
       {
        // Optional arguments are positional, so a user requires port and namespace to be given
        // first.
        System.out.println( "Usage: CimTest <ctrlfile> <host> [<port> " +
            "[<namespace> [<user> <passwd>]]]" );
        System.out.println( "       Defaults:   " +
            "..." +
            "     ..." +
            "     5988 root administrator administrator" );
       }

    /** Main */
    public static void main( String[] args )
       {
        // Defaults.
        String ctrlfile      = "smisu";
        // These defaults apply only to positions the arguments do not reach.
        String host          = "cimhost.example";
        String port          = "5988";
        String namespace     = "root";
        String user          = "administrator";
        String password      = "administrator";

        System.out.println( TOOL + " " + VERSION );
        System.out.println( "------------------" );

        // Control File supplied?
        if ( args.length < 1 )
           {
            displaySyntax();
            System.exit( -1 );
           }

        ctrlfile = args[0];

        // Ask for the connection settings when they are not on the command line.
        if ( args.length <= 2 )
        {
            // With one or two arguments the Gui asks for the settings, and a second argument is
            // passed to it. A null or empty result leaves args unchanged, so the defaults fill the
            // rest.
            Gui g = new Gui();
            Properties p = null;
            if(args.length == 2)
                p = g.getUserInput( args[1] );
            else
                p = g.getUserInput();
            if(p != null && p.size() != 0)
            {
                // The six-entry array replaces args. getProperty returns null for an absent key,
                // and that null then overrides the default below.
                args = new String[6];
                args[0] = ctrlfile;
                args[1] = p.getProperty("ip");
                args[2] = p.getProperty("port");
                args[3] = p.getProperty("namespace");
                args[4] = p.getProperty("user");
                args[5] = p.getProperty("pass");
            }
        }

        if ( args.length > 1 )
            host = args[1];
        if ( args.length > 2 )
            port = args[2];
        if ( args.length > 3 )
            namespace = args[ 3 ];
        if ( args.length > 4 )
            user = args[4];
        if ( args.length > 5 )
            password = args[5];

        // Try to do this host.
        CimTest cimTest = new CimTest( host, port, user, password, namespace );

        try
           {
            // connect() has already printed the cause, so failure just exits with -1.
            cimTest.connect();
           }
        catch ( Exception e )
           {
            System.exit( -1 );
           }


        // Read the control file.
        try
           {
            // parse reports format errors itself; only a failure closing the reader reaches this
            // catch.
            cimTest.parse( ctrlfile );
           }
        catch ( Exception e )
           {
            e.printStackTrace();
           }
        // Without a profile from the first line there is nothing to look for.
        if ( cimTest.sProfile == null )
            System.exit( -1 );


        // Find all devices.
        cimTest.findDevices();
        // With zero devices the loop is skipped and the run still closes and exits 0.
        int n = cimTest.getDeviceCount();
        System.out.println( "Device count = " + n );

        // Do each device.
        try
           {
            for ( int i=0; i<n; i++ )
               {
                System.out.println( "\nDevice[" + i + "]" );
                // An exception from any device stops all remaining devices and exits with status
                // 1.
                cimTest.processDevice( i );
               }
           }
        catch ( Exception e )
           {
            e.printStackTrace();
            System.exit(1);
           }


        cimTest.close();
        System.exit(0);
       }
   }
