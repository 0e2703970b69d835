package fendato.sree.web.dashboard;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.sree.SreeLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The dashboards of a user (or the global ones for null), kept in a properties file: each line
 * is a dashboard name with the identifier of the viewsheet it shows. The global file is named by
 * the setting "dashboard.registry.file" (default dashboard.properties in sree.home); a user's is
 * dashboard_USER.properties beside it.
 */
public class DashboardRegistry {
   /**
    * The configuration the dashboard service is started with (none outside a web server).
    */
   public static Object servletConfig;

   /**
    * Get the registry of a user, or the global one for null; the file is read on each call.
    */
   public static DashboardRegistry getRegistry(String user) {
      return new DashboardRegistry(user);
   }

   private DashboardRegistry(String user) {
      File file = new File(ReportEnv.getProperty("dashboard.registry.file",
         ReportEnv.getProperty("sree.home", ".") + File.separator + "dashboard.properties"));

      if(user != null) {
         String name = file.getName().replaceFirst("\\.properties$", "");
         file = new File(file.getParentFile(), name + "_" + user + ".properties");
      }

      if(file.isFile()) {
         try(InputStream in = new FileInputStream(file)) {
            dashboards.load(in);
         }
         catch(Exception ex) {
            SreeLog.print(ex, ReportLog.ERROR);
         }
      }
   }

   /**
    * Get the names of the dashboards.
    */
   public String[] getDashboardNames() {
      return dashboards.stringPropertyNames().toArray(new String[0]);
   }

   /**
    * Get the identifier of the viewsheet a dashboard shows, or null.
    */
   public String getViewsheet(String name) {
      return dashboards.getProperty(name);
   }

   private final Properties dashboards = new Properties();
}
