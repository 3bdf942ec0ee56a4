/*
 * Tests the Gui dialog that collects connection profiles and saves them in WbemGui.cfg, whose
 * bytes are kept before each test and put back after it. One test fills in and runs the dialog on
 * the event dispatch thread, then checks the returned properties and the saved file. It then has
 * WbemEnum connect to the CimomServer stub with the saved profile. The other test writes and reads
 * back the private Profile class through reflection until every salt in SALT has been used.
 */
package com.hp.storage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Needs a display (the dialog is a JFrame): CI runs the tests under xvfb-run. */
public class GuiTest
{
    private File cfg;       // Gui keeps WbemGui.cfg beside its class (or its jar)
    private byte[] before;

    @Before
    public void keepCfg() throws Exception
    {
        cfg = new File(new Gui().getJarDirectory(), "WbemGui.cfg");
        before = cfg.exists() ? Files.readAllBytes(cfg.toPath()) : null;
        // Deleted before each test so no saved profile from an earlier run is read; restoreCfg
        // puts back the bytes kept in before, or leaves no file when there was none.
        cfg.delete();
    }

    @After
    public void restoreCfg() throws Exception
    {
        cfg.delete();
        if (before != null) Files.write(cfg.toPath(), before);
    }

    @Test
    public void runSavesProfileAndToolConnectsWithIt() throws Exception
    {
        final Gui gui = new Gui();
        final Properties[] out = new Properties[1];
        // getUserInput returns only once the dialog is done, so it runs on its own thread and
        // hands its result back through out.
        Thread t = new Thread() { public void run() { out[0] = gui.getUserInput(); } };
        t.start();
        // Polls at most 200 times every 50 ms, about ten seconds, for the dialog to appear.
        for (int i = 0 ; i < 200 && !gui.isShowing() ; i++) Thread.sleep(50);
        // Swing components are changed on the event dispatch thread.
        SwingUtilities.invokeAndWait(new Runnable() { public void run()
        {
            List<Component> all = new ArrayList<Component>();
            collect(gui.getContentPane(), all);
            // Values go to the text fields in the order collect finds them, taken as address,
            // port, namespace, user and password; a sixth text field would overrun this array.
            String[] typed = { "127.0.0.1", "5988", "root/EVA", "admin", "admin123" };
            int n = 0;
            for (Component c : all)
            {
                if (c instanceof JComboBox) ((JComboBox) c).setSelectedItem("eva");
                else if (c instanceof JTextField) ((JTextField) c).setText(typed[n++]);
            }
            for (Component c : all)
                if (c instanceof JButton && "Run".equals(((JButton) c).getText())) ((JButton) c).doClick();
        }});
        // If the dialog has not finished within ten seconds, out[0] is still null and the next
        // line fails.
        t.join(10000);
        assertEquals("127.0.0.1", out[0].getProperty("ip"));
        assertEquals("admin123", out[0].getProperty("pass"));
        assertTrue(cfg.isFile());
        assertEquals(out[0], new Gui().getUserInput("eva"));

        // Port 5988 is the one typed into the saved eva profile, which WbemEnum reads; standard
        // output is captured here and restored in finally.
        cimom.CimomServer s = cimom.CimomServer.start(5988, "stubs/cimom/sample.repo");
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Class.forName("WbemEnum").getMethod("main", String[].class)
                .invoke(null, (Object) new String[] { "HPEVA_StorageSystem", "eva" });
        } finally { System.setOut(stdout); s.stop(); }
        assertTrue(buf.toString(), buf.toString().contains("50001FE150014410"));
    }

    @Test
    public void savedPasswordComesBackWhicheverSaltWasPicked() throws Exception
    {
        Gui gui = new Gui();
        Class pc = Class.forName("com.hp.storage.util.Gui$Profile");
        Constructor empty = pc.getDeclaredConstructor(Gui.class);
        Constructor load = pc.getDeclaredConstructor(Gui.class, String.class);
        Field f = Gui.class.getDeclaredField("SALT");
        empty.setAccessible(true);
        load.setAccessible(true);
        f.setAccessible(true);
        Set salts = new HashSet(Arrays.asList((String[]) f.get(null)));
        Set used = new HashSet();
        String pw = "admin123";
        for (int i = 0 ; i < 1000 && used.size() < salts.size() ; i++)
        {
            Properties p = (Properties) empty.newInstance(gui);
            p.setProperty(Gui.PROFILE, "eva");
            p.setProperty(Gui.PASS, pw);
            // The value is taken from five characters past the start of the key, so this relies on
            // Gui.PASS being four characters long.
            String line = p.toString();   // as saveProfiles writes it; the salt is picked at random
            String val = Crypt.decode(line.substring(line.indexOf(Gui.PASS + "=") + 5));
            // The decoded value less its last pw.length() characters is recorded as the salt
            // picked. The loop ends once every SALT entry has been seen, or after 1000 tries.
            used.add(val.substring(0, val.length() - pw.length()));
            assertEquals(pw, ((Properties) load.newInstance(gui, line)).getProperty(Gui.PASS));
        }
        assertTrue("every salt used", used.equals(salts));
    }

    private static void collect(Container c, List<Component> all)
    {
        for (Component k : c.getComponents())
        {
            all.add(k);
            // Combo boxes are not entered, so their inner components, such as the arrow button,
            // are not collected.
            if (k instanceof Container && !(k instanceof JComboBox)) collect((Container) k, all);
        }
    }
}
