/*
 * Shows a Swing dialog that collects connection settings (profile name, IP address, port,
 * namespace, user, password) and returns them as a Properties object. It can also look up a saved
 * profile by name without showing any window. Profiles are read from a config file beside the jar
 * or class directory into m_profiles and the profile combo box. Picking a profile copies its
 * values into text fields found through the name-to-widget map. getUserInput blocks its caller on
 * this object's monitor until Run fills m_fields and notifies; Run also writes the profiles back
 * to the file, while Exit ends the process.
 */
package com.hp.storage.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Frame built and driven by getUserInput; widgets are registered by name through putWidget so that
 * profile loading, saving and field retrieval can find them by the keys in FIELDS.
 */
public class Gui extends JFrame
{
    // ****************************************************************
    // PUBLIC CONSTANTS
    // ****************************************************************
    public static final String PROFILE = "profile";
    public static final String IP = "ip";
    public static final String PORT = "port";
    public static final String NAMESPACE = "namespace";
    public static final String USER = "user";
    public static final String PASS = "pass";
    /**
     * Order matters: toString writes keys in this order, and loadProfile and retrieveFields start
     * at index 1 so that PROFILE, held in the combo box rather than a text field, is handled
     * separately.
     */
    public static final String[] FIELDS =
    {
        PROFILE,
        IP,
        PORT,
        NAMESPACE,
        USER,
        PASS,
    };

    // ****************************************************************
    // PRIVATE CONSTANTS
    // ****************************************************************
    private static final String VERSION = "";
    private static final String CFGFILE = "WbemGui.cfg";
    /**
     * Upper bound on how many combo entries saveProfiles examines when writing the file, on top of
     * the selected profile written first.
     */
    private static final int LIMIT = 35;

    private static final String MAGIC = "CRYPT_KEY_PLACEHOLDER";
    /**
     * Password prefixes: toString puts a randomly chosen entry in front before encoding, and the
     * parsing constructor strips the longest entry the decoded value starts with.
     */
    private static final String[] SALT =
    {
        "",
        " () ",
        "",
        "",
        "",
        "-- @@@@   ",
        "",
        "",
    };

    // ****************************************************************
    // PRIVATE VARS
    // ****************************************************************
    private HashMap m_widgetByName = new HashMap(100);
    /**
     * Reverse of m_widgetByName, filled alongside it by putWidget.
     */
    private HashMap m_nameByWidget = new HashMap(100);
    private Font m_font;
    private Font m_borderFont;

    /**
     * Profile name to Profile, filled by loadProfiles and by onRun for the profile being run.
     */
    private HashMap m_profiles = new HashMap();
    /**
     * Stays null until retrieveFields sets it; getUserInput waits for this to become non-null, so
     * it is the handoff between the Swing thread and the caller.
     */
    private Profile m_fields = null;

    /**
     * Anchor applied by addToBag to every later component; createButtonPane switches it to NORTH,
     * so that pane must be built after the others, which rely on WEST.
     */
    private int m_anchor = GridBagConstraints.WEST;
    /**
     * Set by both getUserInput overloads before loadProfiles; onRun saves back to the same path.
     */
    private String m_cfgFile;

    // ****************************************************************
    // INNER CLASS
    // ****************************************************************
    private class Profile extends Properties
    {
        public Profile() { super(); }
        /**
         * Parses the part of a config line after the colon, a comma-separated list of key=value
         * pairs; e.g. "profile=Untitled,port=5989" gives two properties, and a trailing comma adds
         * nothing because StringTokenizer returns no empty tokens.
         */
        public Profile(String value)
        {
            this();
            StringTokenizer t = new StringTokenizer(value, ",");
            while (t.hasMoreTokens())
            {
                String pair = t.nextToken().trim();
                int n = pair.indexOf('=');
                // A pair with no '=' gives n of -1, and substring(0, -1) throws, so each token
                // must contain '='.
                String key = pair.substring(0, n);
                String val = pair.substring(n+1);
                if (key.equals(PASS))
                {
                    // For the password only, the value goes through Crypt.decode, the longest
                    // matching SALT entry is cut off, and the rest is passed to encrypt on an
                    // instance built with MAGIC; toString takes the matching steps in the opposite
                    // order.
                    Crypt c = new Crypt(MAGIC);
                    val = Crypt.decode(val);
                    // Starting from SALT[0] and replacing only with strictly longer matches, the
                    // longest matching prefix wins when several entries match.
                    String salt = SALT[0];
                    for (int i = 0 ; i < SALT.length ; i++)
                    {
                        if (val.startsWith(SALT[i]) && SALT[i].length() > salt.length())
                        {
                            salt = SALT[i];
                        }
                    }
                    val = c.encrypt(val.substring(salt.length()));
                }
                setProperty(key, val);
            }
        }

        /**
         * Reads the raw table, so no defaults are consulted and a missing key gives null.
         */
        public String getString(String key)
        {
            return (String) get(key);
        }

        /**
         * Builds the line body written after "name:" by saveProfiles, skipping null or blank
         * values; e.g. profile=Untitled and port=5989 with the rest unset give
         * "profile=Untitled,port=5989".
         */
        public String toString()
        {
            String s = "";
            for (int i = 0 ; i < FIELDS.length ; i++)
            {
                String key = FIELDS[i];
                String val = getProperty(key);
                if (val == null || val.trim().length() == 0) continue;
                if (i > 0) s += ",";
                if (key.equals(PASS))
                {
                    Crypt c = new Crypt(MAGIC);
                    // Math.random() is below 1, so the cast gives an index from 0 to SALT.length -
                    // 1.
                    int n = (int) (Math.random() * SALT.length);
                    val = SALT[n] + c.encrypt(val);
                    val = Crypt.encode(val);
                }
                s += key + "=" + val;
            }
            return s;
        }
    }

    /**
     * Editable combo with a fixed width and a height of one font line plus 2, reporting the same
     * minimum and preferred size; it registers itself under the given name so getWidget(PROFILE)
     * finds it.
     */
    private class StdCombo
    extends JComboBox
    {
        private int w;
        private int h;
        public StdCombo(String name, int width)
        {
            w = width;
            // Example: a font height of 15 gives h = 17, and with the fixed top and bottom insets
            // of 2 each the reported height is 21.
            h = getFontMetrics(getFont()).getHeight() + 2;
            setEditable(true);
            putWidget(name, this);
        }

        public Dimension getMinimumSize()
        {
            Insets i = getInsets();
            return new Dimension(w, h+i.top+i.bottom);
        }
        
        public Dimension getPreferredSize()
        {
            return getMinimumSize();
        }

        public Insets getInsets()
        {
            return new Insets(2,4,2,2);
        }
    }

    /**
     * Text field counterpart of StdCombo with the same fixed sizing; registering under the field
     * name is what lets loadProfile and retrieveFields reach it by its FIELDS key.
     */
    private class StdTextField
    extends JTextField
    {
        private int w;
        private int h;
        public StdTextField(String name, int width)
        {
            w = width;
            h = getFontMetrics(getFont()).getHeight() + 2;
            putWidget(name, this);
        }

        public Dimension getMinimumSize()
        {
            Insets i = getInsets();
            return new Dimension(w, h+i.top+i.bottom);
        }
        
        public Dimension getPreferredSize()
        {
            return getMinimumSize();
        }

        public Insets getInsets()
        {
            return new Insets(2,4,2,2);
        }
    }

    // ****************************************************************
    // PUBLIC API
    // ****************************************************************
    public static void main(String[] args)
    {
        // With exactly one argument, the named profile is looked up in the config file without any
        // window; otherwise the dialog is shown. Then each field that is set is printed as
        // key=value.
        Gui gui = new Gui();
        Properties p = null;
        if (args.length == 1) p = gui.getUserInput(args[0]);
        else p = gui.getUserInput();
        for (int i = 0 ; i < FIELDS.length ; i++)
        {
            String f = p.getProperty(FIELDS[i]);
            if (f != null) 
                System.out.println(FIELDS[i] + "=" + f);
        }
    }

    /**
     * Returns an empty Properties when the name is not in the file. No widgets exist on this path,
     * so loadProfiles only fills m_profiles.
     */
    public Properties getUserInput(String name)
    {
        m_cfgFile = getJarDirectory() + "/" + CFGFILE;
        loadProfiles(m_cfgFile);
        Profile p = (Profile) m_profiles.get(name);
        if (p == null) return new Properties();
        return p;
    }

    /**
     * Must not be called on the Swing event thread: it blocks in wait() until the Run handler,
     * which runs on that thread, sets m_fields and calls notify. Exit calls System.exit, so on
     * that path this never returns; an interrupt ends the wait and returns whatever m_fields
     * holds, possibly null.
     */
    public Properties getUserInput()
    {
        say("Gui starting"); //DEBUG
        try {
            // A failure to set the system look and feel is ignored, leaving the default one.
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {}

        // Windows systems get "San Serif" and others Helvetica; m_borderFont sets the text of the
        // titled borders.
        if (System.getProperty("os.name").startsWith("Win"))
        {
            m_font = new Font("San Serif", Font.BOLD, 12);
            m_borderFont = new Font("San Serif", Font.PLAIN, 10);
        }
        else
        {
            m_font = new Font("Helvetica", Font.BOLD, 12);
            m_borderFont = new Font("Helvetica", Font.PLAIN, 10);
        }

        // Cleared before the window exists so the wait loop below ends only after this run's Run
        // press.
        m_fields = null;
        createFrame();
        createMenuBar(this);
        Container main = getContentPane();
        main.setLayout(new BoxLayout(main, BoxLayout.X_AXIS));

        main.add(createIconPanel());
        main.add(createDataPanel());
        // Loaded after the data panel is built, so the profile combo exists and the first profile
        // read fills the fields.
        m_cfgFile = getJarDirectory() + "/" + CFGFILE;
        loadProfiles(m_cfgFile);

        pack();
        Rectangle r = getBounds();
        Dimension ds = getToolkit().getScreenSize();
        // Centres the packed frame on screen, shifted 20 pixels up; pack must come first so
        // getBounds has the real size.
        setLocation((ds.width-r.width)/2, (ds.height-r.height)/2-20);

        // show() is queued on the event thread while this thread goes on to wait.
        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run() { show(); }
            });
        
        // Wait for user to hit Exit/Run, for Gui to hide/dispose,
        // and then return.
        //
        synchronized (this)
        {
            // The loop guards against waking without m_fields set.
            while (m_fields == null)
            {
                try { wait(); }
                catch (InterruptedException e) { break; }
            }
        }
        return m_fields;
    }

    // ****************************************************************
    // UI
    // ****************************************************************
    private void createFrame()
    {
        say("Creating frame..."); //DEBUG
        setTitle("SmiTest: SMI-S Test Tool");
        // Closing the window goes through onExit, which ends the process.
        addWindowListener(
            new WindowAdapter()
            {
                public void windowClosing(WindowEvent e) { onExit(); }
            });
        int w = 100;
        int h = 100;
        setSize(w,h);
        setResizable(true);
    }

    /**
     * Etched titled border padded inside by an empty border of 5 pixels below and 1 at each side;
     * the title gets a space on either side.
     */
    private Border stdTitleBorder(String title)
    {
        return BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                " "+title+" ",
                TitledBorder.LEADING,
                TitledBorder.TOP,
                m_borderFont,
                Color.black),
            BorderFactory.createEmptyBorder(0,1,5,1));
    }

    /**
     * File menu with Exit (Alt+X accelerator) and Help menu with About, both dispatched by
     * createMenuItem's listener.
     */
    private void createMenuBar(JFrame f)
    {
        JMenuBar mb = new JMenuBar();
        f.setJMenuBar(mb);

        JMenu m = new JMenu("File");
        mb.add(m);
        JMenuItem mi = createMenuItem(m, true, "Exit");
        putWidget("menu.exit", mi);
        mi.setAccelerator(KeyStroke.getKeyStroke('X',ActionEvent.ALT_MASK));

        m = new JMenu("Help");
        mb.add(m);
        JMenuItem about = createMenuItem(m, true, "About SmiTest");
        putWidget("menu.about", about);
    }

    private JMenuItem createMenuItem(JMenu menu, boolean state, String label)
    {
        JMenuItem mi = new JMenuItem(label);
        mi.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                { 
                    // Dispatch is by item label, so renaming "Exit", or giving the help item a
                    // label not starting with "About", changes what the item does.
                    if (e.getActionCommand().equals("Exit"))
                        onExit();
                    else if (e.getActionCommand().startsWith("About"))
                        onAbout();
                }
            });
        mi.setEnabled(state);
        menu.add(mi);
        return mi;
    }

    /**
     * Fixed 70x225 side panel whose whole painting is done here rather than by child components.
     */
    private JPanel createIconPanel()
    {
        JPanel iconPanel =
            new JPanel()
            {
                public void paint(Graphics g)
                {
                    Dimension d = getSize();
                    Rectangle r = new Rectangle(0, 0, d.width, d.height);
                    g.setColor(getBackground());
                    g.fillRect(r.x, r.y, r.width, r.height);
                    // Leaves a 10-pixel margin on each side; e.g. a 70x225 panel gives a box at
                    // (10,10) of 50x205.
                    r.x += 10;
                    r.y += 10;
                    r.width -= 20;
                    r.height -= 20;
                    drawIconPane(g, r);
                }
            };
        iconPanel.setMinimumSize(new Dimension(70,225));
        iconPanel.setPreferredSize(iconPanel.getMinimumSize());
        return iconPanel;
    }

    /**
     * Stacks the four panes top to bottom; the button pane must come last since it changes
     * m_anchor for every later addToBag call.
     */
    private JPanel createDataPanel()
    {
        JPanel data = new JPanel();
        data.setPreferredSize(new Dimension(300,350));
        putWidget("panel.data", data);
        data.setBorder(BorderFactory.createEmptyBorder(2,2,5,9));
        data.setLayout(new BoxLayout(data, BoxLayout.Y_AXIS));
        data.add(createProfilePane());
        data.add(createAddressPane());
        data.add(createLoginPane());
        data.add(createButtonPane());
        return data;
    }

    private JPanel createProfilePane()
    {
        JPanel profile = new JPanel();
        profile.setLayout(new GridBagLayout());
        putWidget("panel.profile", profile);
        profile.setBorder(stdTitleBorder("Profile Name"));

        JComboBox cbox = new StdCombo(PROFILE, 100);

        cbox.addItemListener(
            new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Only the SELECTED half of a change is handled, so a switch loads fields once
                    // rather than also on deselection.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        String newProfile = (String) cbox.getSelectedItem();
                        // An emptied selection is replaced by "Untitled" before loading.
                        if (newProfile == null || newProfile.length() == 0)
                        {
                            newProfile = "Untitled";
                            cbox.setSelectedItem(newProfile);
                        }
                        onProfileChanged(newProfile);
                    }
                }
            });

        // PROFILE ROW

        addToBag(profile, new JPanel(), 0,0,3,1,1,0,1);
        // A blank panel fills columns 0-2 so the combo sits in columns 3-5 like the text fields of
        // the other panes.
        addToBag(profile, cbox, 3,0,3,1,2,0,1);
        return profile;
    }

    private JPanel createAddressPane()
    {
        JPanel address = new JPanel();
        address.setLayout(new GridBagLayout());
        putWidget("panel.address", address);
        address.setBorder(stdTitleBorder("Address"));

        JTextField ip = new StdTextField(IP, 100);
        JTextField port = new StdTextField(PORT, 60);
        JLabel ipLabel = new JLabel("Ip Address", SwingConstants.RIGHT);
        JLabel portLabel = new JLabel("Port", SwingConstants.RIGHT);
        JPanel filler = new JPanel();
        // The filler gets the IP field's size less the port field's width, 100 - 60 = 40, so port
        // plus filler in row 1 spans the same width as the IP field above.
        Dimension d = ip.getPreferredSize();
        d.width -= port.getPreferredSize().width;
        filler.setPreferredSize(d);
        filler.setMinimumSize(d);

        // IP ADDRESS ROW

        addToBag(address, ipLabel, 0,0,3,1,1,0,1);
        addToBag(address, ip, 3,0,3,1,1,0,1);

        // PORT ROW

        addToBag(address, portLabel, 0,1,3,1,1,0,1);
        // Port takes columns 3-4 without stretching, and the filler in column 5 takes the rest.
        addToBag(address, port, 3,1,2,1,1,0,0);
        addToBag(address, filler, 5,1,1,1,1,0,1);

        return address;
    }

    private JPanel createLoginPane()
    {
        JPanel login = new JPanel();
        login.setLayout(new GridBagLayout());
        putWidget("panel.login", login);
        login.setBorder(stdTitleBorder("Login"));

        JTextField ins = new StdTextField(NAMESPACE, 100);
        JTextField user = new StdTextField(USER, 100);
        JPasswordField pass = new JPasswordField();
        putWidget(PASS, pass);
        pass.setEchoChar('\001');
        // The password field has no StdTextField sizing, so it copies the user field's sizes to
        // line up with it; registered under PASS, it is reached by loadProfile and retrieveFields
        // as a JTextField.
        pass.setMinimumSize(user.getMinimumSize());
        pass.setPreferredSize(user.getPreferredSize());

        JLabel insLabel = new JLabel("Interop Namespace", SwingConstants.RIGHT);
        JLabel userLabel = new JLabel("User Name", SwingConstants.RIGHT);
        JLabel passLabel = new JLabel("Password", SwingConstants.RIGHT);

        // INTEROP NAMESPACE ROW

        addToBag(login, insLabel, 0,0,3,1,1,0,1);
        addToBag(login, ins, 3,0,3,1,2,0,1);

        // USER NAME ROW

        addToBag(login, userLabel, 0,1,3,1,1,0,1);
        addToBag(login, user, 3,1,3,1,2,0,1);

        // PASSWORD ROW

        addToBag(login, passLabel, 0,2,3,1,1,0,1);
        addToBag(login, pass, 3,2,3,1,2,0,1);

        return login;
    }

    /**
     * Run and Exit are both widened by 20 pixels from Run's minimum size, so they share one width.
     */
    private JPanel createButtonPane()
    {
        JPanel button = new JPanel();
        button.setLayout(new GridBagLayout());
        putWidget("panel.button", button);

        JButton run = new JButton("Run");
        putWidget("run", run);
        Dimension d = run.getMinimumSize();
        run.setPreferredSize(new Dimension(d.width+20,d.height));

        JButton exit = new JButton("Exit");
        putWidget("exit", exit);
        exit.setPreferredSize(new Dimension(d.width+20,d.height));

        JPanel filler1 = new JPanel();
        JPanel filler2 = new JPanel();

        run.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e) { onRun();}
            });

        exit.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e) { onExit();}
            });

        // Changing the shared anchor here affects only this pane because it is built after the
        // others.
        m_anchor = GridBagConstraints.NORTH;
        // A filler stretching both ways spans rows 0-1 above the buttons and another fills row 3
        // below, so the buttons sit in row 2.
        addToBag(button, filler1, 0,0,6,2,1,0,3);
        addToBag(button, run, 1,2,2,1,5,0,0);
        addToBag(button, exit, 3,2,2,1,5,0,0);
        addToBag(button, filler2, 0,3,6,1,1,0,1);

        return button;
    }


    // ****************************************************************
    // UTIL
    // ****************************************************************
    private void addToBag( Container bag, Component comp, 
                           int x, int y, int w, int h,
                           double weightx, double weighty,
                           int stretch)
    {
        // The container must already use a GridBagLayout or the cast throws.
        GridBagLayout gbl = (GridBagLayout) bag.getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = m_anchor;
        c.insets = new Insets(2,2,2,2);
        // stretch: 0 none, 1 horizontal, 2 vertical, 3 both, 4 both without insets
        switch (stretch)
        {
        case 0:
            c.fill = GridBagConstraints.NONE;
            break;
        case 1:
            c.fill = GridBagConstraints.HORIZONTAL;
            break;
        case 2:
            c.fill = GridBagConstraints.VERTICAL;
            break;
        case 3:
            c.fill = GridBagConstraints.BOTH;
            break;
        case 4:
            c.fill = GridBagConstraints.BOTH;
            c.insets = new Insets(0,0,0,0);
            break;
        }
        // A stretch value outside 0-4 matches no case and keeps the default fill of NONE.
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = w;
        c.gridheight = h;
        c.weightx = weightx;
        c.weighty = weighty;      
        // Constraints are set after adding; GridBagLayout reads them when it lays out, so the
        // order still works.
        bag.add(comp);
        gbl.setConstraints(comp,c);
    }

    /**
     * A later registration under the same name replaces the earlier widget in m_widgetByName.
     */
    private void putWidget(String name, Component c)
    {
        m_widgetByName.put(name, c);
        m_nameByWidget.put(c, name);
    }

    private Component getWidget(String name)
    {
        return (Component) m_widgetByName.get(name);
    }

    // ****************************************************************
    // PAINT
    // ****************************************************************
    public void paint(Graphics g)
    {
        // Frame painting is limited to its child components.
        paintComponents(g);
    }

    /**
     * Draws two lowered 3D outlines, each one pixel inside the previous, then a gradient over what
     * remains; e.g. a box at (10,10) of 50x205 ends with a fill at (12,12) of 46x201.
     */
    private void drawIconPane(Graphics g, Rectangle box)
    {
        Rectangle r = new Rectangle(box);
        g.setColor(getBackground());
        for (int i = 0 ; i < 2 ; i++)
        {
            r.grow(-1, -1);
            g.draw3DRect(r.x, r.y, r.width, r.height, false);
        }
        gradientFillRect(g, r, Color.red, Color.blue);
    }

    private void gradientFillRect(Graphics g, Rectangle r, Color first, Color last)
    {
        Graphics2D g2 = (Graphics2D) g;
        // The gradient ends are given as (0,0) and (width,height) in the panel's coordinates, not
        // relative to r's corner.
        GradientPaint firstToLast =
            new GradientPaint(0, 0, first, r.width, r.height, last);
        g2.setPaint(firstToLast);
        g2.fill(r);
    }

    // ****************************************************************
    // SAVE/LOAD PROFILES
    // ****************************************************************
    private void loadProfile(String name)
    {
        // Unknown or null names leave the fields unchanged.
        if (name == null) return;
        Profile p = (Profile) m_profiles.get(name);
        if (p == null) return;
        // Starting at index 1 skips PROFILE; the instanceof test also skips anything that is not a
        // text field, and JPasswordField is one.
        for (int i = 1 ; i < FIELDS.length ; i++)
        {
            Component c = getWidget(FIELDS[i]);
            if (c == null || !(c instanceof JTextField)) continue;
            String value = p.getString(FIELDS[i]);
            // Absent keys clear the field so values from the previously shown profile do not
            // remain.
            if (value == null) ((JTextField) c).setText("");
            else ((JTextField) c).setText(value);
        }
    }

    /**
     * Each line has the form name:key=value,... Blank lines and lines starting with # are skipped,
     * and lines without a colon are ignored. When the file cannot be opened, the built-in default
     * with one Untitled profile on port 5989 is read instead.
     */
    private void loadProfiles(String filePath)
    {
        String defaultCfg =
            "Untitled:"
            + PROFILE + "=Untitled,"
            + PORT + "=5989,"
            + NAMESPACE + "=root,"
            + USER + "=administrator,\n";

        String s = null;
        BufferedReader in = null;
        try { in = new BufferedReader(new FileReader(filePath)); }
        catch (IOException ex)
        {
            in = new BufferedReader(new StringReader(defaultCfg));
        }

        try {
            JComboBox box = (JComboBox) getWidget(PROFILE);
            while ((s = in.readLine()) != null)
            {
                s = s.trim();
                if (s.length() == 0 || s.startsWith("#")) continue;
                int n = s.indexOf(":");
                // A later line with the same name replaces the map entry.
                if (n == -1) continue;
                String profile = s.substring(0, n).trim();
                Profile p = new Profile(s.substring(n+1).trim());
                m_profiles.put(profile, p);
                if (box != null)
                {
                    box.addItem(profile);
                    // Only the first profile read is copied into the fields; later ones are just
                    // added to the list.
                    if (box.getItemCount() == 1)
                        loadProfile(profile);
                }
            }
        } catch (IOException e) {}
        finally { try { in.close(); } catch (IOException e) {} }
    }

    /**
     * Writes a # header with path and time, then the selected profile, then up to LIMIT other
     * combo entries in list order, each name once. Any exception is caught and printed.
     */
    private void saveProfiles(String filePath)
    {
        JComboBox cbox = (JComboBox) getWidget(PROFILE);
        HashMap seen = new HashMap();

        try {
            // Write previous profiles to file - first one is current
            //
            PrintWriter out = new PrintWriter(new FileWriter(filePath));
            out.println("# " + filePath + ", " + new Date());
            // Written first so the next load selects and fills this profile.
            String key = (String) cbox.getSelectedItem();
            Profile p = (Profile) m_profiles.get(key);
            out.println(key+":"+p.toString());
            seen.put(key, p);
            int limit = Gui.LIMIT;
            // limit is decremented before the index check, so at most 35 entries are examined;
            // e.g. with 50 items only indexes 0-34 are visited.
            for (int i = 0 ; ((--limit>=0) && (i < cbox.getItemCount())) ; i++)
            {
                key = (String) cbox.getItemAt(i);
                if (key == null || key.trim().length() == 0) continue;
                // seen skips the already written selected profile and any duplicate names in the
                // list.
                if (seen.get(key) == null)
                {
                    p = (Profile) m_profiles.get(key);
                    out.println(key+":"+p.toString());
                    seen.put(key, p);
                }
            }
            out.close();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Parent of the jar file, or of the class file inside its package directory when running from
     * classes.
     */
    public String getJarDirectory()
    {
        File f = new File(getJarPath());
        return f.getParent();
    }

    /**
     * Turns the class's own resource URL into a file path; e.g. "jar:file:/opt/tool/app.jar!/..."
     * becomes "/opt/tool/app.jar" elsewhere, and on Windows "jar:file:/C:/tool/app.jar!/..."
     * becomes "C:/tool/app.jar".
     */
    public String getJarPath()
    {
        Class c = this.getClass();
        String classname = c.getName().replace('.', '/') + ".class";
        URL jarURL = c.getClassLoader().getResource(classname);
        String path = jarURL.toString();

        if (path.startsWith("jar:"))
        {
            // Cuts at the last "!/" to keep only the jar's own URL.
            path = path.substring(0,path.lastIndexOf("!/"));
            if (System.getProperty("os.name").startsWith("Win"))
            {
                path = path.substring("jar:file:/".length());
            }
            else path = path.substring("jar:file:".length());
        }
        else if (path.startsWith("file:"))
        {
            if (System.getProperty("os.name").startsWith("Win"))
                path = path.substring("file:/".length());
            else path = path.substring("file:".length());
        }
        // Java 1.3 lacks the two-argument decode, so the one-argument form is used there; decoding
        // turns escapes such as %20 back into spaces.
        if (System.getProperty("java.version").startsWith("1.3"))
            return URLDecoder.decode(path);
        try {
            return URLDecoder.decode(path, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {}
        // Reached only if UTF-8 were unsupported, leaving the path undecoded.
        return path;
    }

    // ****************************************************************
    // ACTION HANDLERS
    // ****************************************************************
    private void onProfileChanged(String newProfile)
    {
        loadProfile(newProfile);
    }

    private void onAbout()
    {
        JOptionPane.showMessageDialog(
            this,
            "SMI-S Test Tool \nVersion 17-Mar-2005",
            "About SmiTest",
            JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Order matters: the fields are read (which sets m_fields), the profile is stored and saved,
     * then the waiting caller is notified and the frame disposed.
     */
    private void onRun()
    {
        Profile p = retrieveFields();
        // A name typed into the editable combo becomes a new profile here, so saveProfiles finds
        // it when writing the selected entry first.
        m_profiles.put(p.getString(PROFILE), p);
        saveProfiles(m_cfgFile);
        synchronized (this)
        {
            // notify must be called while holding this monitor, the same one getUserInput waits
            // on.
            try { notify(); }
            catch (Exception e) {}
        }
        dispose();
    }

    private Profile retrieveFields()
    {
        // PROFILE is copied from the combo even if empty; the other fields come from their text
        // fields, and blank ones are left out so toString does not write them.
        Profile p = new Profile();
        JComboBox cbox = (JComboBox) getWidget(PROFILE);
        String s = (String) cbox.getSelectedItem();
        p.setProperty(PROFILE, s);
        for (int i = 1 ; i < FIELDS.length ; i++)
        {
            String key = FIELDS[i];
            JTextField f = (JTextField) getWidget(key);
            s = f.getText();
            if (s == null || s.trim().length() == 0) continue;
            p.setProperty(key, s);
        }
        // Setting this is what ends the wait loop in getUserInput once notified.
        m_fields = p;
        return p;
    }

    /**
     * Ends the whole JVM, so getUserInput's caller never receives a result.
     */
    private void onExit()
    {
        dispose();
        System.exit(0);
    }

    // ****************************************************************
    // LOGGING
    // ****************************************************************

    private static void say(String msg)
    {
        // Every message goes to standard output with a "Gui: " prefix.
        System.out.println("Gui: " + msg);
    }
}
