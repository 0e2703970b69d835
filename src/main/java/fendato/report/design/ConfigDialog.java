/*
 * Modal designer settings dialog whose tabs each edit part of one shared Hashtable of string
 * settings. The dialog loads current values from DesignEnv, ReportEnv and JVM system properties
 * into that table and hands it to every tab through setConfig. On OK it asks each tab in order to
 * validate and write its edits back through getConfig. Only when every tab accepts are the values
 * pushed out by setProperties, the flags of edited tabs collected in changed, and the caller's
 * listener run before the dialog is disposed. The static show helpers set that listener to save
 * DesignEnv and, for registry edits, restart the designer runtime.
 */
package fendato.report.design;

import fendato.report.ReportEnv;
import fendato.report.internal.KeyRing;
import fendato.report.internal.KeyUtil;
import fendato.report.ReportLog;
import fendato.report.internal.StyleCore;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.JTextField2;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Configuration dialog.
 */
public class ConfigDialog extends JDialog {
   /**
    * Bit flags that both name a tab for bringToFront and mark edited tabs in getChanged; they are
    * distinct powers of two so several can be ORed together, e.g. registry plus license gives 2 |
    * 4 = 6.
    */
   public static final int LOOKANDFEEL = 1;
   public static final int REGISTRY = 2;
   public static final int LICENSE = 4;
   public static final int CLASSPATH = 8;

   /**
    * Opens the dialog and returns isOK, which stays false unless OK passed every pane's
    * validation. The listener saves DesignEnv and restarts the runtime only when the REGISTRY bit
    * is set in the change mask.
    */
   public static boolean show(Component root) {
      final ConfigDialog win = new ConfigDialog(root);

      win.setActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DesignEnv.save();

            if((win.getChanged() & REGISTRY) != 0) {
               DesignRuntime.getRuntime().restart();
            }
         }
      });

      Tool.show(win);
      return win.isOK();
   }

   /**
    * Like show, but selects the tab for type (the first tab if type has no tab) and passes msg to
    * that pane, and never restarts the runtime. This bringToFront call overrides the REGISTRY tab
    * that the constructor selected.
    */
   public static boolean showAtFront(Component root, int type, String msg) {
      final ConfigDialog win = new ConfigDialog(root);
      win.bringToFront(type, msg);

      win.setActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DesignEnv.save();
         }
      });
      Tool.show(win);
      return win.isOK();
   }

   /**
    * Each row of panes is {tab title, pane, flag Integer}; the pane must be both an AWT Panel and
    * a ConfigPane, since the loops below cast it to each. Row order is both the tab order and the
    * order in which setConfigInfo validates.
    */
   public ConfigDialog(Component owner) {
      super(Common2D.findFrame(owner));
      panes = new Object[][] {
      { "Look & Feel", new LookAndFeelPane(), new Integer(LOOKANDFEEL) },
      { "Registry", new RegistryPane(), new Integer(REGISTRY) },
      { "License", new LicenseKeyPane(), new Integer(LICENSE) },
      { "Classpath", new ClasspathPane(), new Integer(CLASSPATH) }
      };

      buildDialog();
   }

   /**
    * Lets a subclass supply its own rows in the same {title, pane, flag} layout; the field is set
    * before buildDialog because that method reads it.
    */
   protected ConfigDialog(Component owner, Object[][] panes) {
      super(Common2D.findFrame(owner));

      this.panes = panes;
      buildDialog();
   }

   //===========buildUI===========
   private void buildDialog() {
      // Steps run in a fixed order: the table is filled first, tabs are added and indexed by
      // initFolders before bringToFront looks up an index, and populateProperties copies the table
      // into the panes last.
      setModal(true);
      setTitle(Catalog.getString("Designer Configuration"));
      // getProperties also assigns dict itself, so this assignment keeps the same table.
      dict = getProperties();

      getContentPane().setLayout(new BorderLayout(5, 5));

      JPanel bottom = new JPanel();
      bottom.add(okB);
      bottom.add(cancelB);
      getContentPane().add(bottom, BorderLayout.SOUTH);

      folder.setPreferredSize(new Dimension(400, 220));
      initFolders();
      getContentPane().add(folder, BorderLayout.CENTER);
      // Default tab; without the folderMap entries made just above, the lookup would fail and the
      // first tab would be chosen.
      bringToFront(REGISTRY, null);

      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);

      // Populate the properties
      populateProperties();
   }

   /**
    * Finds the tab index through folderMap, so it only works after initFolders; an unknown type
    * falls back to index 0. A non-null msg goes to that pane's setUserMessage, which the registry
    * pane shows below its fields, the license pane puts in place of its description, and the other
    * two panes ignore.
    */
   public void bringToFront(int type, String msg) {
      int index = getFolderIndex(type);
      index = index == -1 ? 0 : index;
      folder.setSelectedIndex(index);

      if(msg != null) {
         ((ConfigPane) panes[index][1]).setUserMessage(msg);
      }
   }

   public void setActionListener(ActionListener l) {
      listener = l;
   }

   public boolean isOK() {
      return ok;
   }

   /**
    * ORed flags of the panes that reported a change during the last OK attempt; zero before OK is
    * pressed.
    */
   public int getChanged() {
      return changed;
   }

   //===========getProperties/setProperties===========
   protected Hashtable getProperties() {
      // Fills a fresh table with every key the panes read: missing registry paths default to
      // query.xml, datasource.xml and stylereport.srl under ReportEnv's user.dir (or "."), the
      // registry directory to that same directory, the look-and-feel to Metal and the license key
      // to an empty string.
      dict = new Hashtable();
      String lic = DesignEnv.getProperty("license.key", "");

      dict.put("license.key", lic);

      String laf = DesignEnv.getProperty("report.designer.laf", "Metal");
      dict.put("report.designer.laf", laf);

      String qreg = DesignEnv.getProperty("query.registry.file");
      if(qreg == null) {
         qreg = ReportEnv.getProperty("user.dir", ".") + File.separator +
            "query.xml";
      }
      dict.put("query.registry.file", qreg);

      String dreg = DesignEnv.getProperty("datasource.registry.file");
      if(dreg == null) {
         dreg = ReportEnv.getProperty("user.dir", ".") + File.separator +
            "datasource.xml";
      }
      dict.put("datasource.registry.file", dreg);

      String library = DesignEnv.getProperty("stylereport.library.file");
      if(library == null) {
         library = ReportEnv.getProperty("user.dir", ".") + File.separator +
            "stylereport.srl";
      }
      dict.put("stylereport.library.file", library);

      String registryDir = DesignEnv.getProperty("user.registry.directory");
      if(registryDir == null) {
         registryDir = ReportEnv.getProperty("user.dir", ".");
      }
      dict.put("user.registry.directory", registryDir);

      // The classpath comes from JVM system properties rather than DesignEnv: an explicit
      // report.designer.classpath wins, otherwise the running JVM's own java.class.path is shown.
      String cpath = System.getProperty("report.designer.classpath");

      if(cpath == null) {
         cpath = System.getProperty("java.class.path", "");
      }

      dict.put("report.designer.classpath", cpath);

      return dict;
   }

   /**
    * Pushes the accepted table outward: every key goes to DesignEnv, the three registry file paths
    * also to ReportEnv, the registry directory also to KeyRing, and the classpath to a system
    * property. DesignEnv is not saved here; the show helpers' listener does that after
    * setConfigInfo returns.
    */
   protected void setProperties(Hashtable dict) {
      DesignEnv.setProperty("report.designer.laf", (String)
         dict.get("report.designer.laf"));

      String registryDir = (String) dict.get("user.registry.directory");
      DesignEnv.setProperty("user.registry.directory", registryDir);
      KeyRing.setDefaultKey(registryDir);

      String qReg = (String) dict.get("query.registry.file");
      DesignEnv.setProperty("query.registry.file", qReg);
      ReportEnv.setProperty("query.registry.file", qReg);

      String datasReg = (String) dict.get("datasource.registry.file");
      DesignEnv.setProperty("datasource.registry.file", datasReg);
      ReportEnv.setProperty("datasource.registry.file", datasReg);

      String stylereportlib = (String) dict.get("stylereport.library.file");
      DesignEnv.setProperty("stylereport.library.file", stylereportlib);
      ReportEnv.setProperty("stylereport.library.file", stylereportlib);

      DesignEnv.setProperty("license.key", (String) dict.get("license.key"));

      String cpString = (String) dict.get("report.designer.classpath");
      System.setProperty("report.designer.classpath", cpString);

      // save the properties to lax file
      File laxF = new File(System.getProperty("user.dir") + File.separator +
         "designer.lax");

      if(laxF.exists()) {
         try {
            InputStream is = new FileInputStream(laxF);
            Properties properties = new Properties();
            // Properties.load treats a backslash as an escape, so loaded values hold single
            // backslashes.
            properties.load(is);
            is.close();

            properties.setProperty("lax.class.path", cpString);
            PrintWriter laxOS = new PrintWriter(new FileWriter(laxF));

            for(Enumeration e = properties.propertyNames(); e.hasMoreElements();
            ) {
               String key = (String) e.nextElement();
               String value = properties.getProperty(key);

               // Doubling backslashes reverses load's unescaping so the next load reads the same
               // value; e.g. a loaded C:\lib is written as C:\\lib. Lines follow the order of
               // propertyNames, not the order in the file.
               value = Tool.replaceAll(value, "\\", "\\\\");
               laxOS.println(key + "=" + value);
            }

            laxOS.flush();
            laxOS.close();
         }
         catch(IOException exc) {
            ReportLog.print(exc);
         }
      }
   }

   /**
    * Splits on ';' and the path separator, keeps the first occurrence of each entry, and joins
    * them with the path separator. StringTokenizer drops empty tokens. For example, "a;b;;a"
    * becomes "a:b" where the path separator is ':'.
    */
   private static String removeDuplicates(String cpString) {
      StringTokenizer tok = new StringTokenizer(cpString, ";" + File.pathSeparator, false);
      String retString = "";

      Vector names = new Vector();

      while(tok.hasMoreElements()) {
         String str = tok.nextToken();

         // Vector.contains compares with equals, so only exact repeats are dropped; entries that
         // differ in case or by a trailing separator are both kept.
         if(names.contains(str)) {
            continue;
         }

         names.addElement(str);
      }

      for(int i = 0; i < names.size(); i++) {
         retString += (i > 0 ? File.pathSeparator : "") + names.elementAt(i);
      }

      return retString;
   }

   /**
    * Adds each pane as a tab in row order and maps its flag to the tab index in folderMap, which
    * bringToFront relies on; rows sharing a flag would leave only the last row's index.
    */
   protected void initFolders() {
      for(int i = 0; i < panes.length; i++) {
         ((Panel) panes[i][1]).setBackground(getBackground());
         folder.add((Panel) panes[i][1], (String) panes[i][0]);
         folderMap.put(panes[i][2], new Integer(i));
      }
   }

   /**
    * Each pane fills its widgets from the same table; getConfig later compares those widgets with
    * the table, or, for the classpath pane, with the string it kept here.
    */
   private void populateProperties() {
      for(int i = 0; i < panes.length; i++) {
         ((ConfigPane) panes[i][1]).setConfig(dict);
      }
   }

   /**
    * Validation stops at the first pane whose getConfig returns false, so later panes are not
    * checked and nothing reaches setProperties, though panes checked before it may already have
    * written their edits into dict. The change mask is rebuilt from zero on each attempt.
    */
   private boolean setConfigInfo() {
      boolean ok = true;
      changed = 0;

      for(int i = 0; i < panes.length; i++) {
         if(!((ConfigPane) panes[i][1]).getConfig(dict)) {
            ok = false;
            break;
         }

         // isChanged is read after getConfig because panes set or recompute their state there: the
         // look-and-feel and registry panes keep it true once set, the license pane recomputes it
         // on each call, and the classpath pane derives it from its list.
         if(((ConfigPane) panes[i][1]).isChanged()) {
            changed |= ((Integer) panes[i][2]).intValue();
         }
      }

      if(ok) {
         setProperties(dict);
      }

      return ok;
   }

   /**
    * Returns -1 for a type with no tab so callers can choose a fallback.
    */
   private int getFolderIndex(int type) {
      Integer index = (Integer) folderMap.get(new Integer(type));
      return index == null ? -1 : index.intValue();
   }

   /**
    * Acts only after all panes accepted; the listener runs before dispose, so it sees ok already
    * true and can read getChanged. On failed validation the dialog stays open for corrections.
    */
   ActionListener okListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if(setConfigInfo()) {
               ok = true;

               if(listener != null) {
                  listener.actionPerformed(e);
               }

               ConfigDialog.this.dispose();
            }
         }
      };
   /**
    * Closes without calling setProperties or the listener, so ok stays false and the environment
    * is left as it was.
    */
   ActionListener cancelListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            ConfigDialog.this.dispose();
         }
      };

   private JButton okB = new JButton(Catalog.getString("OK"));
   private JButton cancelB = new JButton(Catalog.getString("Cancel"));
   private JTabbedPane folder = new JTabbedPane();
   private Hashtable dict = new Hashtable();
   private Hashtable folderMap = new Hashtable();
   protected Object[][] panes = null;
   private ActionListener listener = null;
   private boolean ok = false;
   private int changed = 0;

   /**
    * Contract each tab implements: setConfig fills the widgets from the shared table, getConfig
    * validates and writes edits back, returning false to keep the dialog open, setUserMessage
    * shows an optional hint, and isChanged tells setConfigInfo whether to set the pane's flag.
    */
   interface ConfigPane {
      public void setConfig(Hashtable dict);
      public boolean getConfig(Hashtable dict);
      public void setUserMessage(String msg);
      public boolean isChanged();
   }

   static class LookAndFeelPane extends Panel implements ConfigPane {
      public LookAndFeelPane() {
         Grid2Layout layout = new Grid2Layout();
         Container panel = new JPanel();

         panel.setLayout(layout);

         UIManager.LookAndFeelInfo[] lafs =
               UIManager.getInstalledLookAndFeels();
         int length;

         // The version is compared as a string; for versions sorting below "1.3" there is no extra
         // slot, so the "Alloy" entry in slot 0 is overwritten by the last installed
         // look-and-feel.
         if(System.getProperty("java.version").compareTo("1.3") < 0) {
            length = lafs.length;
         }
         else {
            length = lafs.length + 1;
         }

         String[] info = new String[length];
         info[0] = "Alloy";

         // Installed names fill the array from the end backwards, reversing their order; e.g.
         // installed [Metal, Nimbus, Windows] with length 4 gives [Alloy, Windows, Nimbus, Metal].
         for(int i = 0; i < lafs.length; i++) {
            info[length - 1 - i] = lafs[i].getName();
         }

         lafCB = new JComboBox(info);
         lafCB.setLightWeightPopupEnabled(false);

         panel.add(new JLabel(lookAndFeel + ":"), layout.at(0, 0));
         panel.add(lafCB, layout.at(0, 1));

         setLayout(new BorderLayout());
         add(panel, BorderLayout.NORTH);
      }

      /**
       * The combo is not editable, so a stored name that is not in its list leaves the current
       * selection as it is.
       */
      public void setConfig(Hashtable dict) {
         String laf = (String) dict.get("report.designer.laf");
         laf = laf == null ? "Metal" : laf;
         lafCB.setSelectedItem(laf);
      }

      /**
       * Never blocks OK; when the selection differs from the table it updates the table, marks the
       * pane changed for good and tells the user the change applies on the next start.
       */
      public boolean getConfig(Hashtable dict) {
         String laf = (String) dict.get("report.designer.laf");
         String laf2 = (String) lafCB.getSelectedItem();

         if(laf2 != null && !laf2.equals(laf)) {
            changed = true;
            dict.put("report.designer.laf", laf2);
            JOptionPane.showMessageDialog(Common2D.findFrame(this), lafChanged);
         }

         return true;
      }

      public void setUserMessage(String msg) {
      }

      public boolean isChanged() {
         return changed;
      }

      private boolean changed = false;
      private JComboBox lafCB;
      private static String lookAndFeel = Catalog.getString("Look & Feel");
      private static String lafChanged = Catalog.getString(
         "Look-and-feel setting will take effect " +
         "the next time designer is started.");
   }

   /**
    * Shows the registry directory and the three registry files derived from it; the fields are
    * read-only, so the directory chooser behind dirB is the only way to change them.
    */
   public static class RegistryPane extends Panel implements ConfigPane {
      public RegistryPane() {
         Container panel = new JPanel();
         Grid2Layout layout = new Grid2Layout(new Insets(1, 1, 1, 1));
         panel.setLayout(layout);
         panel.add(new JLabel(query + ":"), layout.at(1, 0, 1, 1, 4));
         panel.add(queryTF, layout.at(1, 1, 1, 1, 4));
         panel.add(new JLabel(datasource + ":"), layout.at(2, 0, 1, 1, 4));
         panel.add(datasourceTF, layout.at(2, 1, 1, 1, 4));
         panel.add(new JLabel(library + ":"), layout.at(3, 0, 1, 1, 4));
         panel.add(libTF, layout.at(3, 1, 1, 1, 4));
         panel.add(new JLabel(registryDir + ":"), layout.at(0, 0, 1, 1, 4));
         panel.add(registryDirTF, layout.at(0, 1, 1, 1, 4));
         layout.setGaps(new Insets(20,1,1,1));
         panel.add(dirB, layout.at(5,1,1,1,4));
         dirB.setFont(new Font("Dialog", Font.PLAIN, 10));

         setLayout(new BorderLayout());
         add(panel, BorderLayout.NORTH);
         msgTA.setEditable(false);
         msgTA.setBackground(getBackground());
         msgTA.setFont(new Font("Serif", Font.BOLD, 12));
         msgTA.setBorder(new EmptyBorder(5, 5, 5, 5));
         // The message area stays hidden until setUserMessage supplies text.
         msgTA.setVisible(false);
         add(msgTA, BorderLayout.CENTER);
         queryTF.setEditable(false);
         datasourceTF.setEditable(false);
         libTF.setEditable(false);
         registryDirTF.setEditable(false);
         dirB.addActionListener(dirListener);
      }

      public void setConfig(Hashtable dict) {
         String query = (String) dict.get("query.registry.file");
         queryTF.setText(query);

         String dreg = (String) dict.get("datasource.registry.file");
         datasourceTF.setText(dreg);

         String library = (String) dict.get("stylereport.library.file");
         libTF.setText(library);

         String registryDir = (String) dict.get("user.registry.directory");
         registryDirTF.setText(registryDir);
      }

      /**
       * All four fields must be non-empty; since they are read-only, this only fails when the
       * table supplied an empty value and no directory was picked. The same message is shown for
       * every field.
       */
      public boolean getConfig(Hashtable dict) {
         if(queryTF.getText().length() == 0) {
            JOptionPane.showMessageDialog(Common2D.findFrame(this), msg_d);
            return false;
         }

         if(datasourceTF.getText().length() == 0) {
            JOptionPane.showMessageDialog(Common2D.findFrame(this), msg_d);
            return false;
         }

         if(libTF.getText().length() == 0) {
            JOptionPane.showMessageDialog(Common2D.findFrame(this), msg_d);
            return false;
         }

         if(registryDirTF.getText().length() == 0) {
            JOptionPane.showMessageDialog(Common2D.findFrame(this), msg_d);
            return false;
         }

         String query = (String) dict.get("query.registry.file");
         String dreg = (String) dict.get("datasource.registry.file");
         String library = (String) dict.get("stylereport.library.file");
         String registryDir = (String) dict.get("user.registry.directory");
         // Once true, changed stays true for later OK attempts; all four values are written
         // together when any one of them differs from the table.
         changed = changed || !queryTF.getText().equals(query) ||
            !datasourceTF.getText().equals(dreg) ||
            !libTF.getText().equals(library) ||
            !registryDirTF.getText().equals(registryDir);

         if(changed) {
            dict.put("query.registry.file", queryTF.getText());
            dict.put("datasource.registry.file", datasourceTF.getText());
            dict.put("stylereport.library.file", libTF.getText());
            dict.put("user.registry.directory", registryDirTF.getText());
         }

         return true;
      }

      public void setUserMessage(String msg) {
         msgTA.setText(msg);
         msgTA.setVisible(true);
      }

      public boolean isChanged() {
         return changed;
      }

      ActionListener dirListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt)	{
            JFileChooser fC = new JFileChooser();
            fC.setDialogTitle(Catalog.getString("Registry Directory"));
            // The chooser starts at the stored DesignEnv directory, or the JVM working directory
            // when none is stored, not at the text now in the field.
            fC.setSelectedFile(new File(DesignEnv.getProperty(
               "user.registry.directory", System.getProperty("user.dir"))));
            fC.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            if(fC.showOpenDialog(Common2D.findFrame(RegistryPane.this)) ==
               JFileChooser.APPROVE_OPTION) {
               // Backslashes become forward slashes and the three file paths are derived from the
               // chosen directory; e.g. C:\reg yields C:/reg/query.xml, C:/reg/datasource.xml and
               // C:/reg/stylereport.srl.
               String loc = fC.getSelectedFile().toString().replace('\\','/');
               queryTF.setText(loc + "/query.xml");
               datasourceTF.setText(loc + "/datasource.xml");
               libTF.setText(loc + "/stylereport.srl");
               registryDirTF.setText(loc);
            }
         }
      };
      private boolean changed = false;
      private JTextField queryTF = new JTextField2(22);
      private JTextField datasourceTF = new JTextField2(22);
      private JTextField libTF = new JTextField2(22);
      private JTextField registryDirTF = new JTextField(22);
      private JButton dirB = new JButton(dirString);
      private JTextArea msgTA = new JTextArea("");

      protected static String dirString = Catalog.getString("Select Registry Directory");
      protected static String datasource = Catalog.getString("Datasource Registry");
      protected static String query = Catalog.getString("Query Registry");
      protected static String library = Catalog.getString("Style Report Library");
      protected static String registryDir = Catalog.getString("Registry Directory");
      protected static String beanLibrary = Catalog.getString("Bean Library");
      protected static String configureFile = Catalog.getString("Configure File");
      protected static final String msg_d = Catalog.getString("Registry directory must be specified!");
   }

   public static class LicenseKeyPane extends Panel implements ConfigPane {
      public LicenseKeyPane() {
         setLayout(new BorderLayout(3,3));
         Container panel = new JPanel();
         panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
         panel.add(Box.createHorizontalStrut(2));
         panel.add(new JLabel(dlicensekey + ":"));
         panel.add(Box.createHorizontalStrut(5));
         panel.add(licenseTF);
         panel.add(new Box.Filler(new Dimension(0,0),
            new Dimension(50,0), new Dimension(50,0)));
         add(panel, BorderLayout.NORTH);
         licenseDesc.setEditable(false);
         licenseDesc.setPreferredSize(new Dimension(200, 200));
         licenseDesc.setLineWrap(true);
         licenseDesc.setWrapStyleWord(true);
         add(licenseDesc, BorderLayout.CENTER);
      }

      public void setConfig(Hashtable dict) {
         String license = (String) dict.get("license.key");
         license = license == null ? "" : license;
         licenseTF.setText(license);
      }

      public boolean getConfig(Hashtable dict) {
         String key = licenseTF.getText();

         // A key is refused when empty, when StyleCore.isLimited() holds and the key starts with
         // neither 'L' nor 'T', or when KeyUtil.verify2 with 'R' returns 0; the length test comes
         // first, so charAt(0) never runs on an empty key.
         if(key.length() == 0 || (StyleCore.isLimited() &&
            key.charAt(0) != 'L' && key.charAt(0) != 'T') ||
            KeyUtil.verify2(key, 'R') == 0)
         {
            JOptionPane.showMessageDialog(Common2D.findFrame(this),
               msg_invalid_key, Catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
         }
         else {
            // Unlike the look-and-feel and registry panes, changed is recomputed on each accepted
            // call, so it reflects only the latest comparison with the table.
            changed = !key.equals(dict.get("license.key"));

            if(changed) {
               dict.put("license.key", key);
            }

            return true;
         }
      }

      public void setUserMessage(String msg) {
         licenseDesc.setText(msg);
      }

      public boolean isChanged() {
         return changed;
      }

      private boolean changed = false;
      protected JTextField licenseTF = new JTextField2(20);
      /**
       * An instance field, but it is already set when the constructor body reads it, because field
       * initializers run first.
       */
      protected String dlicensekey = Catalog.getString("Developer License Key");
      JTextArea licenseDesc = new JTextArea(msg_l);

      protected static final String msg_l = Catalog.getString(
         "Enter a Developer License Key. " +
         "A Developer License is required for each developer. " +
         "The Developer License Key can be used in one local " +
         "development Servlet, RMI, or CORBA environment. " +
         "A Runtime License Key must be installed separately " +
         "in servers. Please find details in the installation guide.");
      protected static final String msg_invalid_key =
         Catalog.getString("Invalid license key!");
   }

   /**
    * Standalone launch of the dialog: its listener exits the JVM once OK is accepted, while Cancel
    * only disposes the dialog.
    */
   public static void main(String[] args) {
      final JFrame frame = new JFrame();
      final ConfigDialog d = new ConfigDialog(frame);
      d.setActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            System.exit(0);
         }
      });

      d.pack();
      d.show();
   }

   /**
    * Edits the classpath as a list of entries, joined into one string with the platform path
    * separator for comparison and storage; as its captions state, the setting only applies when
    * the designer is started through the native launcher.
    */
   static class ClasspathPane extends Panel implements ConfigPane {
      public ClasspathPane() {
         super();

         int r = 0;

         setLayout(new GridBagLayout());
         add(new JLabel(caption1),
            new GridBagConstraints(0, r++, 2, 1, 1.0, 0.0,
               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
               new Insets(15, 15, 0, 15), 0, 0));
         add(new JLabel(caption2),
            new GridBagConstraints(0, r++, 2, 1, 1.0, 0.0,
               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
               new Insets(0, 15, 15, 15), 0, 0));

         cpList = new JList(new DefaultListModel());
         // The list spans three rows of column 0 starting at row 2, so the three buttons stacked
         // in column 1 at rows 2 to 4 sit beside it; weightx 0.85 against 0.15 gives the list most
         // of the extra width.
         add(new JScrollPane(cpList),
            new GridBagConstraints(0, r, 1, 3, 0.85, 1.0,
               GridBagConstraints.WEST, GridBagConstraints.BOTH,
               new Insets(15, 15, 15, 5), 0, 0));

         addJarB = new JButton(Catalog.getString("Add JAR"));
         addJarB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // A null result adds nothing; otherwise every chosen file is appended as an
               // absolute path, with no check for entries already in the list.
               File[] files = FileChooser.showFileChooser(
                  ClasspathPane.this, FileChooser.getJarFilter(), false);

               if(files != null) {
                  DefaultListModel list = (DefaultListModel) cpList.getModel();

                  for(int i = 0; i < files.length; ++i) {
                     list.addElement(files[i].getAbsolutePath());
                  }
               }
            }
         });
         add(addJarB,
            new GridBagConstraints(1, r++, 1, 1, 0.15, 0.0,
               GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
               new Insets(15, 5, 3, 15), 0, 0));

         addDirB = new JButton(Catalog.getString("Add Directory"));
         addDirB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               File[] files = FileChooser.showFileChooser(
                  ClasspathPane.this, FileChooser.getDirectoryFilter(), true);

               if(files != null) {
                  DefaultListModel list = (DefaultListModel) cpList.getModel();

                  for(int i = 0; i < files.length; ++i) {
                     list.addElement(files[i].getAbsolutePath());
                  }
               }
            }
         });
         add(addDirB,
            new GridBagConstraints(1, r++, 1, 1, 0.15, 0.0,
               GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
               new Insets(3, 5, 3, 15), 0, 0));

         removeB = new JButton(Catalog.getString("Remove"));
         removeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               DefaultListModel list = (DefaultListModel) cpList.getModel();
               int[] inds = cpList.getSelectedIndices();

               // getSelectedIndices is ascending, so removal runs from the highest index to keep
               // the others valid; e.g. with 1 and 3 selected, removing 1 first would shift the
               // old entry 3 to slot 2 and the second removal would delete the wrong entry.
               for(int i = inds.length - 1; i >= 0; --i) {
                  list.remove(inds[i]);
               }
            }
         });
         add(removeB,
            new GridBagConstraints(1, r++, 1, 1, 0.15, 0.0,
               GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
               new Insets(3, 5, 15, 15), 0, 0));
      }

      /**
       * The string is deduplicated before splitting and kept as the baseline for isChanged, so
       * repeats alone do not count as a change: "a;b;a" becomes "a:b" on a ':' platform, the list
       * shows a and b, and rejoining gives "a:b" again. Entries are appended without clearing the
       * list, and populateProperties calls this once.
       */
      public void setConfig(Hashtable dict) {
         this.cpString = (String) dict.get("report.designer.classpath");
         cpString = removeDuplicates(cpString);

         String[] arr = Tool.split(cpString, File.pathSeparatorChar);
         DefaultListModel list = (DefaultListModel) cpList.getModel();

         for(int i = 0; i < arr.length; ++i) {
            list.addElement(arr[i]);
         }
      }

      /**
       * Always accepts; when the joined list differs from the starting string it stores the new
       * classpath in the table and warns that it applies on the next start.
       */
      public boolean getConfig(Hashtable dict) {
         if(isChanged()) {
            dict.put("report.designer.classpath", getClasspath());
            JOptionPane.showMessageDialog(Common2D.findFrame(this), message);
         }

         return true;
      }

      public void setUserMessage(String msg) { }

      /**
       * Computed live from the list instead of a stored flag, so reverting to the original entries
       * makes it report false again.
       */
      public boolean isChanged() {
         return !getClasspath().equals(cpString);
      }

      /**
       * Joins the entries in list order with the platform path separator; an empty list gives an
       * empty string.
       */
      private String getClasspath() {
         DefaultListModel list = (DefaultListModel) cpList.getModel();
         StringBuffer sb = new StringBuffer();

         for(int i = 0; i < list.size(); ++i) {
            if(i > 0) {
               sb.append(File.pathSeparator);
            }

            sb.append((String) list.getElementAt(i));
         }

         return sb.toString();
      }

      private String cpString = null;
      private JList cpList = null;
      private JButton addJarB = null;
      private JButton addDirB = null;
      private JButton removeB = null;
      private String caption1 = Catalog.getString("The classpath setting is " +
         "only used when starting");
      private String caption2 = Catalog.getString("the Designer using the " +
         "native launcher.");
      private String message = Catalog.getString("Changes to the classpath " +
         "will take effect the next time the Designer is started.");
      private JFileChooser jarChooser = null;
      private JFileChooser dirChooser = null;
   }
}
