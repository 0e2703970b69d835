/*
 * Stand-in for the Crystal Reports converter's shared state (part of the Migrator stand-in):
 * the count of warnings for what a migration did not convert.
 */
package fendato.report.io;

public class MigratorUtil {
   public static synchronized void resetWarningCount() {
      warnings = 0;
   }

   public static synchronized int getWarningCount() {
      return warnings;
   }

   public static synchronized void addWarning(String msg, String logFile) {
      warnings++;
      Migrator.log(logFile, "Warning: " + msg);
   }

   private static int warnings = 0;
}
