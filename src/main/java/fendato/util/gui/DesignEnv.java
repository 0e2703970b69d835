package fendato.util.gui;

import fendato.report.ReportLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The designer's settings, kept in a properties file. The file is named by the system property
 * "designer.properties", or is designer.properties in the .fendato folder of the user's home.
 */
public class DesignEnv {
   /**
    * Get a setting, or null if it is not set.
    */
   public static String getProperty(String name) {
      return getProperties().getProperty(name);
   }

   /**
    * Get a setting, or the default if it is not set.
    */
   public static String getProperty(String name, String def) {
      return getProperties().getProperty(name, def);
   }

   /**
    * Change a setting. A null value removes it.
    */
   public static void setProperty(String name, String value) {
      if(value == null) {
         getProperties().remove(name);
      }
      else {
         getProperties().setProperty(name, value);
      }
   }

   /**
    * True if a command (by its menu path, e.g. "Region->Insert->Basic Element->Text") is
    * offered: unless the setting "action." and the path is "false".
    */
   public static boolean includeAction(String path) {
      return !"false".equalsIgnoreCase(getProperty("action." + path));
   }

   /**
    * Get a number setting, or null if it is not set or no number.
    */
   public static Integer getInt(String name) {
      String val = getProperty(name);

      try {
         return val == null ? null : Integer.valueOf(val.trim());
      }
      catch(NumberFormatException ex) {
         return null;
      }
   }

   /**
    * Get a true/false setting, or null if it is not set.
    */
   public static Boolean getBoolean(String name) {
      String val = getProperty(name);
      return val == null ? null : Boolean.valueOf(val.trim());
   }

   /**
    * Get a margin setting ("top,left,bottom,right"), or null.
    */
   public static java.awt.Insets getInsets(String name) {
      double[] vals = getDoubles(name);
      return vals == null || vals.length != 4 ? null :
         new java.awt.Insets((int) vals[0], (int) vals[1], (int) vals[2], (int) vals[3]);
   }

   /**
    * Get a size setting ("widthxheight", e.g. 800x580), or null.
    */
   public static java.awt.Dimension getDimension(String name) {
      String val = getProperty(name);
      int x = val == null ? -1 : val.indexOf('x');

      try {
         return x < 0 ? null : new java.awt.Dimension(Integer.parseInt(val.substring(0, x).trim()),
            Integer.parseInt(val.substring(x + 1).trim()));
      }
      catch(NumberFormatException ex) {
         return null;
      }
   }

   /**
    * Get a list of numbers setting (comma separated), or null.
    */
   public static double[] getDoubles(String name) {
      String val = getProperty(name);

      if(val == null || val.trim().length() == 0) {
         return null;
      }

      String[] parts = val.split(",");
      double[] nums = new double[parts.length];

      try {
         for(int i = 0; i < parts.length; i++) {
            nums[i] = Double.parseDouble(parts[i].trim());
         }
      }
      catch(NumberFormatException ex) {
         return null;
      }

      return nums;
   }

   /**
    * Get a font setting (as StyleFont writes it), or null.
    */
   public static java.awt.Font getFont(String name) {
      String val = getProperty(name);
      return val == null ? null : fendato.report.StyleFont.decode(val);
   }

   /**
    * Get a color setting (an RGB number), or null if it is not set or no number.
    */
   public static java.awt.Color getColor(String name) {
      String val = getProperty(name);

      try {
         return val == null ? null : new java.awt.Color(Integer.parseInt(val.trim()), true);
      }
      catch(NumberFormatException ex) {
         return null;
      }
   }

   /**
    * Get all settings, read from the settings file the first time.
    */
   public static synchronized Properties getProperties() {
      if(props == null) {
         props = new Properties();
         File file = getFile();

         if(file.isFile()) {
            try(InputStream in = new FileInputStream(file)) {
               props.load(in);
            }
            catch(IOException ex) {
               ReportLog.print(ex);
            }
         }
      }

      return props;
   }

   /**
    * Write the settings to the settings file.
    */
   public static synchronized void save() {
      File file = getFile();
      file.getAbsoluteFile().getParentFile().mkdirs();

      try(OutputStream out = new FileOutputStream(file)) {
         getProperties().store(out, "Designer settings");
      }
      catch(IOException ex) {
         ReportLog.print(ex);
      }
   }

   /**
    * Get the settings file.
    */
   public static File getFile() {
      String path = System.getProperty("designer.properties");

      return path != null ? new File(path) :
         new File(new File(System.getProperty("user.home"), ".fendato"),
                  "designer.properties");
   }

   /**
    * Get how the programs of the designer get their catalog (the uql classes
    * use it too).
    */
   public static fendato.util.Catalog.CatalogGetter getCatalogGetter() {
      return new fendato.util.Catalog.CatalogGetter() {
         public fendato.util.Catalog getCatalog() {
            return catalog;
         }
      };
   }

   /**
    * Set the name of the program using the settings (its main class).
    */
   public static void setInstance(String name) {
      instance = name;
   }

   public static String getInstance() {
      return instance;
   }

   private static final fendato.util.Catalog catalog = new fendato.util.Catalog();
   private static String instance;
   private static Properties props;
}
