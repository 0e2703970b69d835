package fendato.sree;

import fendato.report.ReportEnv;

/**
 * The settings of the report server; they are the report environment's settings.
 */
public class SreeEnv {
   /**
    * Get a setting, or the default if it is not set.
    */
   public static String getProperty(String name, String def) {
      return ReportEnv.getProperty(name, def);
   }
}
