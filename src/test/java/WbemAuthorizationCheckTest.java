/*
 * Runs WbemAuthorizationCheck's main in-process with a good and a bad password and checks the
 * verdict it prints. check starts a fresh sample server on 5988 for each call and captures
 * System.out, restoring it and stopping the server in finally even if main throws.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class WbemAuthorizationCheckTest
{
	private static String check(String sPassword) throws Exception
	{
		cimom.CimomServer s = cimom.CimomServer.start(5988, "stubs/cimom/sample.repo");
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			WbemAuthorizationCheck.main(new String[] { "127.0.0.1", "5988", "root/interop", "admin", sPassword });
		}
		finally
		{
			System.setOut(old);
			s.stop();
		}
		return out.toString();
	}

	@Test
	public void passesGoodAndFailsBadCredentials() throws Exception
	{
		assertTrue(check("admin123").contains("AUTHORIZATION CHECK PASSED"));
		assertTrue(check("wrong").contains("AUTHORIZATION CHECK FAILED"));
	}
}
