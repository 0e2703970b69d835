package fendato.sree;

import fendato.report.ReportLog;

/**
 * The report server's log; it writes to the report log.
 */
public class SreeLog {
   /**
    * Log a message at a level (ReportLog's levels).
    */
   public static void print(String msg, int level) {
      ReportLog.print(msg, level);
   }

   /**
    * Log an error at a level (ReportLog's levels).
    */
   public static void print(Throwable ex, int level) {
      ReportLog.print(ex, level);
   }
}
