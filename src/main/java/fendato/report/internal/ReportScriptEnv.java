package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * The script environment of a report as the script editors use it.
 */
public class ReportScriptEnv extends ScriptEnv {
   public ReportScriptEnv(ReportSheet report) {
      super(report);
   }
}
