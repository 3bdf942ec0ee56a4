/*
 * Command-line check that passes a host, port, namespace, user and password to
 * MxWBEMConnect.checkAuthorization and prints whether the check passed or failed. An optional
 * sixth argument sets the tracing verbosity and an optional seventh lets the password be printed.
 */
import com.hp.mx.core.utilities.wbem.MxWBEMConnect;

/*
 * Test an existing set of credentials that an admin thinks might be OK for use with WBEM tools and MX
 *  
 */

public class WbemAuthorizationCheck {


    public static void main(String[] args) {

  	// Fewer than five arguments prints the usage text and exits with -1.
  	if ( args.length < 5 ) {  		
  		System.out.println("\n\nUSAGE: \nWbemAuthorizationCheck <host> <port> <iopnamespace> <user> <password> [verbosity level] [print_passwd \"true\"|\"false\" ]\n\nVerbosity level:  0 - Almost no outpu except for unexpected exceptions. \n 3 - Only the most basic and useful info, no error reporting. \n 5 - All info is output, except for Exception details. 9 - Same as 5, but adds Exception details. 10 and above - Everything possible.\n\n");
  		System.exit(-1);
  	}
	// The password is printed masked unless the seventh argument is "true", ignoring case and
	// surrounding spaces.
	String visible_password = "*******"; //non-empty
  	int DEBUG_LEVEL=5; //default - 5 is a bit chatty.

	String host = args[0];
	String port = args[1];
	String iopnamespace = args[2];  // iop namespace we will use
	String user = args[3];
	String password = args[4];

	if ( args.length > 5 ) {
		try {
			// A non-numeric verbosity leaves the default of 5.
			DEBUG_LEVEL = Integer.parseInt( args[5] ) ;
		} catch ( NumberFormatException nfe ) {
			// Oops.  DEBUG_LEVEL unchanged.
		}
		
	}

	if ( args.length > 6 ) {
		if ( args[6].trim().equalsIgnoreCase("true" ) ) {
			visible_password = password;
		}		
	}



  	System.out.println( "\nTESTING CREDENTINALS VIA MxWBEMConnect::checkAuthorization() ....\n" );

	MxWBEMConnect wc = new MxWBEMConnect();
		
  	boolean passed = false;

	try {

		wc.enableToolTracing(true, DEBUG_LEVEL );

		wc.setNonSSLEnabledFlag( true );

		// Use http for port 5988;  "https" for all other ports
		if ( port.equals("5988" ) ) {
			// A non-numeric port makes parseInt throw; the catch below reports it and the check
			// counts as failed.
			wc.setPort( Integer.parseInt(port), "http" );
			wc.setProtocol("http" );
		} else {
			wc.setPort( Integer.parseInt(port), "https" );
			wc.setProtocol("https" );
		}
		wc.setManagedSystem( host );
		wc.setNamespace( iopnamespace );
		wc.setUser( user );
		wc.setPasswd( password );

		System.out.println("\nTesting with " +
					"\n  host:      " + wc.getManagedSystem() + "\n" +	
					"  port:      " + wc.getPort() + "\n" +	
					"  protocol:  " + wc.getProtocol() + "\n" +	
					"  namespce:  " + wc.getNamespace() + "\n" +	
					"  verbosity: " + DEBUG_LEVEL  + "\n" +	
					"  user:      " + wc.getUser()  + "\n" +	
					"  password:  " + visible_password +"\n" );


		// Any exception before or during the check leaves passed false, so FAILED is printed; main
		// then returns without setting an exit status.
		passed = wc.checkAuthorization();

	}
	catch ( Exception e )  {
		System.out.println("Exception caught while checking authorization.\n\n");
		e.printStackTrace();
	}

	if ( passed ) {
		System.out.println("\nAUTHORIZATION CHECK PASSED\n" );
	} else { 
		System.out.println("\nAUTHORIZATION CHECK FAILED\n" );
	}

   } //main()




} //WbemAuthorizationCheck
