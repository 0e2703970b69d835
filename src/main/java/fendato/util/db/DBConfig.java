package fendato.util.db;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the database that the server keeps its own tables in. They are read from the
 * properties file named by the setting "db.config.file" (ReportEnv): db.type (the database
 * kind, e.g. h2), db.driver, db.url, db.user and db.password. Without that file no database is
 * configured and getDatabase() gives null.
 */
public class DBConfig {
   /**
    * Get the configuration of the file that the setting names now; it is read again when the
    * setting names another file.
    */
   public static synchronized DBConfig getDBConfig() {
      String file = ReportEnv.getProperty(CONFIG_FILE);

      if(config == null || !java.util.Objects.equals(file, config.file)) {
         config = new DBConfig(file);
      }

      return config;
   }

   private DBConfig(String file) {
      this.file = file;

      if(file != null && file.length() > 0) {
         try(InputStream in = new FileInputStream(file)) {
            props.load(in);
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }
   }

   /**
    * Get the database kind, or null if no database is configured.
    */
   public String getDatabase() {
      return props.getProperty("db.type");
   }

   /**
    * Get the JDBC driver class.
    */
   public String getDriver() {
      return props.getProperty("db.driver");
   }

   /**
    * Get the JDBC URL.
    */
   public String getURL() {
      return props.getProperty("db.url");
   }

   /**
    * Get the database user.
    */
   public String getUser() {
      return props.getProperty("db.user", "");
   }

   /**
    * Get the database password.
    */
   public String getPassword() {
      return props.getProperty("db.password", "");
   }

   /**
    * The setting that names the database properties file.
    */
   public static final String CONFIG_FILE = "db.config.file";
   private static DBConfig config;
   private final String file;
   private final Properties props = new Properties();
}
