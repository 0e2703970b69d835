package fendato.report;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The report environment: settings such as the registry and library files. They are read from
 * the properties file named by the system property "sree.properties", else from
 * stylereport.properties in the "sree.home" folder (the current folder by default). A value may
 * name another setting as $(name), which is replaced by that setting's value; system properties
 * serve where no setting is given.
 */
public class ReportEnv {
   /**
    * Read the settings from a properties file.
    */
   public static synchronized void init(String file) throws IOException {
      Properties nprops = new Properties();

      try(InputStream in = new FileInputStream(file)) {
         nprops.load(in);
      }

      init(nprops);
   }

   /**
    * Use the given settings.
    */
   public static synchronized void init(Properties nprops) {
      props = nprops;
   }

   /**
    * Get all settings.
    */
   public static synchronized Properties getProperties() {
      if(props == null) {
         props = new Properties();
         String file = System.getProperty("sree.properties");

         if(file == null) {
            file = System.getProperty("sree.home", ".") + File.separator +
               "stylereport.properties";
         }

         if(new File(file).isFile()) {
            try {
               init(file);
            }
            catch(IOException ex) {
               ReportLog.print(ex);
            }
         }
      }

      return props;
   }

   /**
    * Get a setting, or null if it is not set.
    */
   public static String getProperty(String name) {
      return getProperty(name, null);
   }

   /**
    * Get a setting with its $(name) references replaced, or the default if it is not set.
    */
   public static String getProperty(String name, String def) {
      String val = getProperties().getProperty(name);
      val = val == null ? System.getProperty(name, def) : val;

      for(int i = 0; val != null && i < 10 && val.contains("$("); i++) {
         int start = val.indexOf("$(");
         int end = val.indexOf(')', start);

         if(end < 0) {
            break;
         }

         String ref = getProperty(val.substring(start + 2, end), "");
         val = val.substring(0, start) + ref + val.substring(end + 1);
      }

      return val;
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

   private static Properties props;
}
