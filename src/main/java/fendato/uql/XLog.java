package fendato.uql;

import fendato.report.ReportLog;

/**
 * The data layer's log: writes through the report log.
 */
public class XLog {
   public static void print(Throwable ex) {
      ReportLog.print(ex);
   }

   public static void print(String msg) {
      ReportLog.print(msg);
   }
}
