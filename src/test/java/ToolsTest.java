/*
 * Runs each command-line tool as a child JVM against a sample CIMOM started once for the class on
 * 5988, and checks that the combined output holds expected fragments. run builds the java command
 * line from the test classpath, with joins a space-separated head to connection arguments and
 * trailing ones, and contains fails on the first fragment not found. Tests that need other
 * repository content start a second server on their own port and stop it in a finally block, so
 * the class server keeps the shared sample repository.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command-line tools run as their README lines start them, against the sample CIMOM on 5988
 * (the port that makes every tool use plain http).
 */
public class ToolsTest {

    /**
     * Host, port, interop namespace, user and password, in the order the tools take them after
     * their leading arguments.
     */
    static final String[] CIMOM = { "127.0.0.1", "5988", "root/interop", "admin", "admin123" };
    static cimom.CimomServer server;

    @BeforeClass
    public static void startCimom() throws Exception {
        server = cimom.CimomServer.start(5988, "stubs/cimom/sample.repo");
    }

    @AfterClass
    public static void stopCimom() {
        server.stop();
    }

    /** Runs a tool's main in its own JVM and returns what it printed. */
    static String run(String... args) throws Exception {
        // The child uses the same java.home, with target/classes plus the dependency classpath
        // read from target/classpath (trimmed of its trailing newline), and the tool properties
        // file. Arguments follow, so a leading -D argument becomes a JVM option and the next one
        // is the main class.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp",
            "target/classes" + File.pathSeparator + new String(Files.readAllBytes(Paths.get("target/classpath"))).trim(),
            "-Dorg.snia.wbem.cimom.properties=WbemTools.properties"));
        cmd.addAll(Arrays.asList(args));
        // Output goes to a temp file rather than a pipe, so the child never blocks on a full pipe
        // buffer while the test waits for it.
        File out = File.createTempFile("tool", ".out");
        // redirectErrorStream merges stderr into the same file, so error text such as connection
        // failures is matched by contains too.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        // waitFor returns false if the child is still running after 120 seconds, and the assertion
        // then fails the test.
        assertTrue("tool timed out", p.waitFor(120, TimeUnit.SECONDS));
        String s = new String(Files.readAllBytes(out.toPath()));
        out.delete();
        return s;
    }

    static String[] with(String first, String[] rest, String... last) {
        // Example: with("WbemTest smisu.xml", CIMOM, "2") gives WbemTest, smisu.xml, the five
        // CIMOM values, then 2. Because the head is split on single spaces, its words cannot
        // contain spaces.
        List<String> l = new ArrayList<String>(Arrays.asList(first.split(" ")));
        l.addAll(Arrays.asList(rest));
        l.addAll(Arrays.asList(last));
        return l.toArray(new String[0]);
    }

    static void contains(String out, String... parts) {
        for (String part : parts) {
            assertTrue("missing '" + part + "' in:\n" + out, out.contains(part));
        }
    }

    @Test
    public void wbemxRunsOneOperation() throws Exception {
        String[] eva = { "127.0.0.1", "5988", "root/EVA", "admin", "admin123" };
        contains(run(with("wbemx", eva, "enumerateInstances", "HPEVA_StorageSystem")),
            "CIMInstance: 1", "key: true string:Name==50001FE150014410", "ElementName==EVA1");
        // referenceNames is expected to print its not-implemented text rather than fail.
        contains(run(with("wbemx", eva, "referenceNames", "HPEVA_StorageSystem")), "Not implemented yet.");
    }

    @Test
    public void wbemEnumListsKeysAndTypedProperties() throws Exception {
        contains(run("WbemEnum", "HPEVA_StorageSystem", "127.0.0.1", "5988", "root/EVA", "admin", "admin123"),
            "CIMObjectPath: 1", "(key) string: Name==50001FE150014410", "uint16[]: OperationalStatus==");
    }

    @Test
    public void wbemDiscoFindsProfilesSystemsAndProducts() throws Exception {
        contains(run(with("WbemDisco", CIMOM)), "ObjectManager.Name=", "Profile.RegisteredName=Switch",
            "SubProfile.RegisteredName=Block Services", "HPEVA_StorageSystem", "IdentifyingNumber=P5849D4AAQ1001",
            "HBA:root/emulex:CIM_PortController");
    }

    @Test
    public void capTestReportsCapacity() throws Exception {
        contains(run(with("CapTest", CIMOM)), "Array count = 1", "STORAGE VOLUMES", "VRAID5",
            "Raw Capacity = 576.0 GB", "Usable = 200.0 GB", "Exposed = 150.0 GB");
    }

    @Test
    public void capTestCountsADiskDriveWithoutPackage() throws Exception {
        File repo = File.createTempFile("nopackage", ".repo");
        // Removes the CIM_Realizes instance linking @dpkg2 to @disk2 by exact text match. If the
        // sample repository spells that block differently, replace changes nothing and the
        // expected message is missing.
        Files.write(repo.toPath(), new String(Files.readAllBytes(Paths.get("stubs/cimom/sample.repo")))
            .replace("instance root/EVA CIM_Realizes\nkey Antecedent ref @dpkg2\nkey Dependent ref @disk2\n", "").getBytes());
        cimom.CimomServer other = cimom.CimomServer.start(5991, repo.getPath());
        try {
            // 618475290624 bytes is 576 × 1024³, so losing the package link must still leave four
            // drives and the same raw capacity.
            contains(run("CapTest", "127.0.0.1", "5991", "root/interop", "admin", "admin123"),
                "NO associated PhysicalPackage found", "  4                                618475290624(576.0GB)");
        } finally {
            other.stop();
            repo.delete();
        }
    }

    @Test
    public void pathTestFindsTheArrayFromItsParts() throws Exception {
        contains(run("PathTest", "127.0.0.1", "5988", "root/EVA", "admin", "admin123"),
            "--HPEVA_StorageSystem--", "ElementName=EVA1(9)");
    }

    @Test
    public void cimTestWalksTheControlFileNavigations() throws Exception {
        contains(run(with("CimTest config/datacol/CimTest-Array.ctl", CIMOM)), "Device count = 1",
            "--CIM_FCPort--", "PortType=10 (uint16)");
    }

    @Test
    public void wbemTestCollectsWithEachMethodAndPerfSumReadsItsTiming() throws Exception {
        // Method 1 runs at the finest debug level, and its output is kept for PerfSum below.
        // Methods 2 to 4 are checked only for the devices they report.
        String first = run(with("-Dmx.debug.level=finest WbemTest smisu.xml", CIMOM, "1"));
        contains(first, "Device[3]", "##End:", "CIM_SoftwareIdentity");
        for (String method : new String[] { "2", "3", "4" }) {
            contains(run(with("WbemTest smisu.xml", CIMOM, method)), "Device[3]", "Name=host1.example");
        }
        File out = File.createTempFile("wbemtest", ".out");
        Files.write(out.toPath(), first.getBytes());
        contains(run("PerfSum", out.getPath()), "[CIM_ComputerSystem]--CIM_SystemDevice->[CIM_LogicalDevice]");
        out.delete();
    }

    @Test
    public void smiTestCollectsEachTopLevelSystem() throws Exception {
        contains(run("SmiTest", "smisu.xml", "127.0.0.1", "5988", "root/EVA", "admin", "admin123", "2"),
            "Device count = 1", "DeviceID=600508B4001012340000A00000010000");
    }

    @Test
    public void missingInstanceIsNotFound() throws Exception {
        File repo = File.createTempFile("norarray", ".repo");
        // One credential line, two classes and a single CIM_ComputerSystem named other, with no
        // HPEVA_StorageSystem instance, so PathTest is expected to end in CIM_ERR_NOT_FOUND.
        Files.write(repo.toPath(), "user admin admin123\nclass CIM_ComputerSystem\nclass HPEVA_StorageSystem CIM_ComputerSystem\ninstance root/EVA CIM_ComputerSystem\nkey Name string other\n".getBytes());
        cimom.CimomServer other = cimom.CimomServer.start(5990, repo.getPath());
        try {
            contains(run("PathTest", "127.0.0.1", "5990", "root/EVA", "admin", "admin123"), "CIM_ERR_NOT_FOUND");
        } finally {
            other.stop();
            repo.delete();
        }
    }

    @Test
    public void wbemToolUtilPrintsTimeoutInMs() throws Exception {
        // Expects the 120 second setting to be reported again as 120 × 1000 = 120000 ms.
        contains(run("WbemToolUtil"), "ClientConnectionTimeOut=120", "CimClientTimeout set to 120000 ms");
    }

    @Test
    public void echoPrintsXmlElements() throws Exception {
        contains(run("Echo", "config/datacol/active/SmiCommon.xml"), "WBEMCollection");
    }

    @Test
    public void wrongPasswordIsAccessDenied() throws Exception {
        contains(run("wbemx", "127.0.0.1", "5988", "root/EVA", "admin", "wrong", "enumerateInstances", "CIM_System"),
            "Connection Error", "CIM_ERR_ACCESS_DENIED");
    }

    @Test
    public void nothingListeningIsConnectionFailed() throws Exception {
        // Relies on nothing listening on 5987.
        contains(run("wbemx", "127.0.0.1", "5987", "root/EVA", "admin", "admin123", "enumerateInstances", "CIM_System"),
            "Connection Error", "CIMCLIENT_ERR_CONNECTION_FAILED");
    }
}
