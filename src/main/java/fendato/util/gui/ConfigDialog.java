/*
 * A modal settings dialog whose tabs come from the subclass's getPanes: each tab is a component
 * that also implements ConfigPane and carries an Integer flag. The constructor loads one
 * Properties set and hands it to every tab through setConfig. OK runs apply, which asks each tab
 * in order to check its input and write changes into a copy. Only when all tabs accept does the
 * copy become current. setProperties then pushes it into DesignEnv and ReportEnv, and pushes the
 * classpath into the launcher file when the classpath flag is among the changed flags.
 */
package fendato.util.gui;

import fendato.report.ReportEnv;
import fendato.report.internal.KeyUtil;
import fendato.report.internal.StyleCore;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The configuration dialog of a program: tabs of settings (general,
 * registry, licence key, classpath) that a subclass lists in getPanes. The
 * settings are read from and written to the program's settings file
 * (DesignEnv); the classpath also goes to the launcher's file (getLaxFile).
 */
public abstract class ConfigDialog extends JDialog {
   /**
    * A tab of the dialog.
    */
   public static interface ConfigPane {
      /**
       * Show the settings.
       */
      public void setConfig(Properties props);

      /**
       * Check the settings and put the changed ones; false keeps the dialog
       * open.
       */
      public boolean getConfig(Properties props);

      /**
       * Shows a note on the tab; bringToFront calls it on the tab it selects, and ClasspathPane
       * ignores it.
       */
      public void setUserMessage(String msg);

      /**
       * Read by apply right after a successful getConfig, so it reflects that call's comparison.
       */
      public boolean isChanged();
   }

   /**
    * getProperties and getPanes are called from here, so a subclass override runs before the
    * subclass's own field initializers and must not rely on them.
    */
   public ConfigDialog(Component parent) {
      super(Common2D.findFrame(parent));
      setModal(true);
      setTitle(Catalog.getCatalog().getString("Configuration") + " - " + getName());
      // The settings must be loaded before the tabs are built, because each tab receives them
      // through setConfig in the loop below.
      props = getProperties();
      panes = getPanes();

      for(int i = 0; i < panes.length; i++) {
         folder.add((Component) panes[i][1],
            Catalog.getCatalog().getString((String) panes[i][0]));
         // Maps each flag to its tab index for bringToFront; if two rows share a flag, the later
         // row's index wins.
         folderMap.put(panes[i][2], Integer.valueOf(i));
         ((ConfigPane) panes[i][1]).setConfig(props);
      }

      CommandPanel buttons = new CommandPanel();
      buttons.add(okB);
      buttons.add(cancelB);

      // The help button is only placed in the panel when the subclass asks for it.
      if(isShowHelp()) {
         buttons.add(helpB);
      }

      getContentPane().setLayout(new BorderLayout(5, 5));
      folder.setPreferredSize(new Dimension(460, 260));
      getContentPane().add(folder, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);

      // If apply refuses, the dialog stays open on the tab that refused; otherwise ok is set and
      // the listener hears the OK event before the dialog is disposed.
      okB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if(apply()) {
               ok = true;

               if(listener != null) {
                  listener.actionPerformed(e);
               }

               dispose();
            }
         }
      });
      // Cancel skips apply, so ok stays false and props keeps its last accepted values; edits in
      // the tabs are dropped.
      cancelB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dispose();
         }
      });
      pack();
   }

   /**
    * Get the tabs: rows of {title, pane (a component and ConfigPane),
    * Integer flag}, each flag a bit of its own.
    */
   public abstract Object[][] getPanes();

   /**
    * Get the name of the configured program.
    */
   public abstract String getName();

   /**
    * Check if the dialog has a help button.
    */
   public abstract boolean isShowHelp();

   /**
    * Get the name of the launcher's settings file in the current folder.
    */
   public abstract String getLaxFile();

   /**
    * Select the tab of a flag and show a message on it.
    */
   public void bringToFront(int flag, String msg) {
      // A flag with no tab falls back to the first tab; for example, flag 4 with no row flagged 4
      // selects index 0.
      Integer index = (Integer) folderMap.get(Integer.valueOf(flag));
      int idx = index == null ? 0 : index.intValue();
      folder.setSelectedIndex(idx);

      if(msg != null) {
         ((ConfigPane) panes[idx][1]).setUserMessage(msg);
      }
   }

   public void setActionListener(ActionListener listener) {
      this.listener = listener;
   }

   /**
    * True only after an OK that apply accepted; because the dialog is modal, callers can read it
    * once setVisible(true) returns.
    */
   public boolean isOK() {
      return ok;
   }

   /**
    * Get the flags of the tabs changed by the last OK.
    */
   public int getChanged() {
      // Holds the bitwise OR of the changed tabs' flags; for example, tabs flagged 1 and 8 both
      // changed gives 9.
      return changed;
   }

   /**
    * Collect the settings of every tab; they are applied only if every tab
    * accepts its input.
    */
   boolean apply() {
      // Cleared on each attempt so flags from an earlier OK do not carry over.
      changed = 0;
      // Tabs write into a copy, so a refused input leaves props untouched; each tab sees the
      // values written by the tabs before it.
      Properties nprops = (Properties) props.clone();

      for(int i = 0; i < panes.length; i++) {
         ConfigPane pane = (ConfigPane) panes[i][1];

         // The first tab that refuses is brought forward and the later tabs are not asked.
         if(!pane.getConfig(nprops)) {
            folder.setSelectedIndex(i);
            return false;
         }

         // The flags of the tabs are assumed to be distinct bits, so OR-ing them keeps each tab's
         // change separate.
         if(pane.isChanged()) {
            changed |= ((Integer) panes[i][2]).intValue();
         }
      }

      // changed must be complete before setProperties runs, because it reads the CLASSPATH bit
      // from that field.
      props = nprops;
      setProperties(props);
      return true;
   }

   /**
    * Get the settings the tabs show.
    */
   protected Properties getProperties() {
      Properties props = new Properties();
      // The report environment's user.dir wins over the JVM's; the default registry paths are
      // built from it, for example dir/datasource.xml.
      String dir = ReportEnv.getProperty("user.dir", System.getProperty("user.dir"));
      put(props, "license.key", DesignEnv.getProperty("license.key", ""));
      // Without a stored choice, the tab shows the look and feel currently installed.
      put(props, "look.and.feel", DesignEnv.getProperty("look.and.feel",
         UIManager.getLookAndFeel().getName()));
      put(props, "log.detail.level", DesignEnv.getProperty("log.detail.level", "2"));
      put(props, "datasource.registry.file", DesignEnv.getProperty(
         "datasource.registry.file", dir + File.separator + "datasource.xml"));
      put(props, "query.registry.file", DesignEnv.getProperty(
         "query.registry.file", dir + File.separator + "query.xml"));
      put(props, "asset.repository.dir", DesignEnv.getProperty(
         "asset.repository.dir", System.getProperty("user.home") +
         File.separator + ".fendato" + File.separator + "assets"));
      // The classpath shown is the running JVM's, not the one read back from the launcher file.
      put(props, "fendato.classpath", System.getProperty("java.class.path", ""));
      return props;
   }

   /**
    * Properties rejects null values, so unset values are simply left out.
    */
   private static void put(Properties props, String key, String val) {
      if(val != null) {
         props.put(key, val);
      }
   }

   /**
    * Keep the settings: in the program's settings (registry files also in
    * the report environment) and the classpath in the launcher's file.
    */
   protected void setProperties(Properties props) {
      // The classpath is not in this list; it only goes to the launcher file below.
      String[] keys = {"license.key", "look.and.feel", "log.detail.level",
         "datasource.registry.file", "query.registry.file",
         "asset.repository.dir"};

      for(int i = 0; i < keys.length; i++) {
         String val = props.getProperty(keys[i]);

         // Skipping null matters, because DesignEnv.setProperty with null would remove the
         // setting.
         if(val != null) {
            DesignEnv.setProperty(keys[i], val);
         }
      }

      // The two registry paths are also set in the report environment.
      ReportEnv.setProperty("datasource.registry.file",
         props.getProperty("datasource.registry.file"));
      ReportEnv.setProperty("query.registry.file",
         props.getProperty("query.registry.file"));

      // Resolved against the JVM's working folder, not the user.dir read from ReportEnv in
      // getProperties.
      File lax = new File(System.getProperty("user.dir"), getLaxFile());
      String cp = props.getProperty("fendato.classpath");

      // Rewritten only when the file already exists, a classpath is set, and the tab flagged 8
      // reported a change.
      if(lax.exists() && cp != null && (changed & CLASSPATH) != 0) {
         try {
            Properties laxp = new Properties();

            // The whole file is loaded first so its other keys survive the rewrite; store then
            // writes it in Properties format.
            try(InputStream in = new FileInputStream(lax)) {
               laxp.load(in);
            }

            laxp.setProperty("lax.class.path", cp);

            try(OutputStream out = new FileOutputStream(lax)) {
               laxp.store(out, null);
            }
         }
         catch(Exception ex) {
            // A read or write failure is shown to the user and not rethrown; the DesignEnv and
            // ReportEnv values set above stay in place.
            GuiTool.showMessageDialog(this, ex.toString());
         }
      }
   }

   /**
    * The flag of the classpath tab in the panes of the programs.
    */
   static final int CLASSPATH = 8;

   /**
    * General settings: the look and feel and the log level.
    */
   public static class GeneralPane extends JPanel implements ConfigPane {
      /**
       * Fills the look-and-feel box with the installed look-and-feel names, which match the stored
       * value when it came from UIManager.
       */
      public GeneralPane(ConfigDialog dialog) {
         Grid2Layout layout = new Grid2Layout(new Insets(2, 4, 2, 4));
         JPanel panel = new JPanel(layout);
         UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();

         for(int i = 0; i < lafs.length; i++) {
            lafCB.addItem(lafs[i].getName());
         }

         // The levels are strings "0" to "5" so they match the stored string values, such as the
         // default "2".
         for(int i = 0; i <= 5; i++) {
            logCB.addItem(i + "");
         }

         panel.add(new JLabel(Catalog.getCatalog().getString("Look & Feel") + ":"),
            layout.at(0, 0));
         panel.add(lafCB, layout.at(0, 1));
         panel.add(new JLabel(Catalog.getCatalog().getString("Log Level") + ":"),
            layout.at(1, 0));
         panel.add(logCB, layout.at(1, 1));
         setLayout(new BorderLayout());
         add(panel, BorderLayout.NORTH);
         msgTA.setEditable(false);
         msgTA.setOpaque(false);
         add(msgTA, BorderLayout.CENTER);
      }

      /**
       * Check if the settings of reports are shown.
       */
      protected boolean showReportProperties() {
         return true;
      }

      public void setConfig(Properties props) {
         // A non-editable combo box ignores a value that is not among its items, keeping its
         // current selection.
         lafCB.setSelectedItem(props.getProperty("look.and.feel"));
         logCB.setSelectedItem(props.getProperty("log.detail.level"));
      }

      public boolean getConfig(Properties props) {
         String laf = (String) lafCB.getSelectedItem();
         String log = (String) logCB.getSelectedItem();
         // If either box differs from the stored value, both are written; put skips a null
         // selection.
         changed = laf != null && !laf.equals(props.getProperty("look.and.feel")) ||
            log != null && !log.equals(props.getProperty("log.detail.level"));

         if(changed) {
            put(props, "look.and.feel", laf);
            put(props, "log.detail.level", log);
         }

         return true;
      }

      public void setUserMessage(String msg) {
         msgTA.setText(msg);
      }

      public boolean isChanged() {
         return changed;
      }

      private JComboBox lafCB = new JComboBox();
      private JComboBox logCB = new JComboBox();
      private JTextArea msgTA = new JTextArea();
      private boolean changed;
   }

   /**
    * Where the registries are: the data source and query registry files and
    * the folder of the asset repository.
    */
   public static class RegistryPane extends JPanel implements ConfigPane {
      public RegistryPane(ConfigDialog dialog) {
         Grid2Layout layout = new Grid2Layout(new Insets(2, 4, 2, 4));
         JPanel panel = new JPanel(layout);
         panel.add(new JLabel(Catalog.getCatalog().getString("Datasource Registry") + ":"),
            layout.at(0, 0));
         panel.add(dsTF, layout.at(0, 1));
         panel.add(browse(dsTF, false), layout.at(0, 2));
         panel.add(new JLabel(Catalog.getCatalog().getString("Query Registry") + ":"),
            layout.at(1, 0));
         panel.add(queryTF, layout.at(1, 1));
         panel.add(browse(queryTF, false), layout.at(1, 2));
         panel.add(new JLabel(Catalog.getCatalog().getString("Asset Repository") + ":"),
            layout.at(2, 0));
         panel.add(assetTF, layout.at(2, 1));
         panel.add(browse(assetTF, true), layout.at(2, 2));
         setLayout(new BorderLayout());
         add(panel, BorderLayout.NORTH);
         msgTA.setEditable(false);
         msgTA.setOpaque(false);
         add(msgTA, BorderLayout.CENTER);
      }

      /**
       * The chooser opens at the field's current text and is limited to folders when dir is true,
       * as for the asset repository.
       */
      private JButton browse(final JTextField field, final boolean dir) {
         JButton button = new JButton("...");
         button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               JFileChooser chooser = new JFileChooser(field.getText());
               chooser.setFileSelectionMode(dir ? JFileChooser.DIRECTORIES_ONLY :
                  JFileChooser.FILES_ONLY);

               if(chooser.showOpenDialog(RegistryPane.this) ==
                  JFileChooser.APPROVE_OPTION)
               {
                  field.setText(chooser.getSelectedFile().getPath());
               }
            }
         });
         return button;
      }

      /**
       * Check if the settings of reports are shown.
       */
      protected boolean showReportProperties() {
         return true;
      }

      /**
       * Check if the details of the data modeler are shown.
       */
      protected boolean showUQLDetail() {
         return true;
      }

      public void setConfig(Properties props) {
         dsTF.setText(props.getProperty("datasource.registry.file"));
         queryTF.setText(props.getProperty("query.registry.file"));
         assetTF.setText(props.getProperty("asset.repository.dir"));
      }

      public boolean getConfig(Properties props) {
         // All three paths are required; a blank one (after trimming) shows a message and keeps
         // the dialog open.
         if(dsTF.getText().trim().length() == 0 ||
            queryTF.getText().trim().length() == 0 ||
            assetTF.getText().trim().length() == 0)
         {
            GuiTool.showMessageDialog(this, Catalog.getCatalog().getString(
               "Registry directory must be specified!"));
            return false;
         }

         // Once true, changed stays true for the life of this tab, so a later OK reports it
         // changed again and rewrites all three values.
         changed = changed ||
            !dsTF.getText().trim().equals(props.getProperty("datasource.registry.file")) ||
            !queryTF.getText().trim().equals(props.getProperty("query.registry.file")) ||
            !assetTF.getText().trim().equals(props.getProperty("asset.repository.dir"));

         if(changed) {
            // Values are stored trimmed, the same form used in the comparison above.
            props.put("datasource.registry.file", dsTF.getText().trim());
            props.put("query.registry.file", queryTF.getText().trim());
            props.put("asset.repository.dir", assetTF.getText().trim());
         }

         return true;
      }

      public void setUserMessage(String msg) {
         msgTA.setText(msg);
      }

      public boolean isChanged() {
         return changed;
      }

      private JTextField dsTF = new JTextField(24);
      private JTextField queryTF = new JTextField(24);
      private JTextField assetTF = new JTextField(24);
      private JTextArea msgTA = new JTextArea();
      private boolean changed;
   }

   /**
    * The licence key. A key is kept only if the licence check accepts it.
    */
   public static class LicenseKeyPane extends JPanel implements ConfigPane {
      public LicenseKeyPane(ConfigDialog dialog) {
         JPanel panel = new JPanel();
         panel.add(new JLabel(Catalog.getCatalog().getString("License Key") + ":"));
         panel.add(licenseTF);
         setLayout(new BorderLayout());
         add(panel, BorderLayout.NORTH);
         msgTA.setEditable(false);
         msgTA.setLineWrap(true);
         msgTA.setWrapStyleWord(true);
         msgTA.setOpaque(false);
         add(msgTA, BorderLayout.CENTER);
      }

      public void setConfig(Properties props) {
         licenseTF.setText(props.getProperty("license.key", ""));
      }

      public boolean getConfig(Properties props) {
         String buf = licenseTF.getText().trim();

         // && binds tighter than ||, so a key is refused if it is empty, or starts with neither L
         // nor T while StyleCore.isLimited is true, or KeyUtil.verify2 returns 0.
         if(buf.length() == 0 || StyleCore.isLimited() &&
            buf.charAt(0) != 'L' && buf.charAt(0) != 'T' ||
            KeyUtil.verify2(buf, 'R') == 0)
         {
            GuiTool.showMessageDialog(Common2D.findFrame(this), msg_invalid_key,
               Catalog.getCatalog().getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
         }

         // A first key entered against the empty default counts as a change.
         changed = !buf.equals(props.get("license.key"));

         if(changed) {
            props.put("license.key", buf);
         }

         return true;
      }

      public void setUserMessage(String msg) {
         msgTA.setText(msg);
      }

      public boolean isChanged() {
         return changed;
      }

      /**
       * JTextField2 selects the whole key when the field gains keyboard focus.
       */
      protected JTextField licenseTF = new JTextField2(24);
      protected boolean changed;
      private JTextArea msgTA = new JTextArea();
      /**
       * Looked up once, when the class is loaded.
       */
      protected static String msg_invalid_key =
         Catalog.getCatalog().getString("Invalid license key!");
   }

   /**
    * The classpath the native launcher starts the program with.
    */
   public static class ClasspathPane extends JPanel implements ConfigPane {
      public ClasspathPane(ConfigDialog dialog) {
         setLayout(new BorderLayout(5, 5));
         add(new JScrollPane(cpList), BorderLayout.CENTER);
         JPanel buttons = new JPanel(new java.awt.GridLayout(0, 1, 2, 2));
         JButton addB = new JButton(Catalog.getCatalog().getString("Add"));
         JButton removeB = new JButton(Catalog.getCatalog().getString("Remove"));
         buttons.add(addB);
         buttons.add(removeB);
         JPanel east = new JPanel(new BorderLayout());
         east.add(buttons, BorderLayout.NORTH);
         add(east, BorderLayout.EAST);

         addB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               JFileChooser chooser = new JFileChooser();
               chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

               if(chooser.showOpenDialog(ClasspathPane.this) ==
                  JFileChooser.APPROVE_OPTION)
               {
                  model.addElement(chooser.getSelectedFile().getPath());
               }
            }
         });
         removeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Indices are removed from the highest down so earlier removals do not shift the
               // rest; with [1, 3] selected, 3 goes first, then 1.
               int[] idx = cpList.getSelectedIndices();

               for(int i = idx.length - 1; i >= 0; i--) {
                  model.remove(idx[i]);
               }
            }
         });
      }

      public void setConfig(Properties props) {
         // The raw string is kept so getConfig can compare the edited list with it.
         cp = props.getProperty("fendato.classpath", "");
         model.clear();
         String[] arr = Tool.split(cp, File.pathSeparatorChar);

         for(int i = 0; i < arr.length; i++) {
            // Empty pieces are not listed.
            if(arr[i].length() > 0) {
               model.addElement(arr[i]);
            }
         }
      }

      public boolean getConfig(Properties props) {
         StringBuilder sb = new StringBuilder();

         for(int i = 0; i < model.size(); i++) {
            // The entries are joined with the platform's path separator, and the result is
            // compared with the raw original string.
            sb.append(i > 0 ? File.pathSeparator : "").append(model.get(i));
         }

         changed = !sb.toString().equals(cp);

         if(changed) {
            props.put("fendato.classpath", sb.toString());
         }

         return true;
      }

      /**
       * This tab has no message area.
       */
      public void setUserMessage(String msg) {
      }

      public boolean isChanged() {
         return changed;
      }

      private DefaultListModel model = new DefaultListModel();
      private JList cpList = new JList(model);
      private String cp;
      private boolean changed;
   }

   /**
    * The last accepted settings; apply replaces them only when every tab accepts.
    */
   private Properties props;
   /**
    * Rows of {catalog key of the title, tab, Integer flag}, in tab order.
    */
   private Object[][] panes;
   /**
    * Maps a flag to its tab index.
    */
   private Map folderMap = new HashMap();
   private JTabbedPane folder = new JTabbedPane();
   private JButton okB = new JButton(Catalog.getCatalog().getString("OK"));
   private JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
   private JButton helpB = new JButton(Catalog.getCatalog().getString("Help"));
   /**
    * Told of each accepted OK before the dialog closes.
    */
   private ActionListener listener;
   private boolean ok;
   /**
    * The flags of the tabs changed by the last call to apply.
    */
   private int changed;
}
