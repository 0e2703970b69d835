package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * The script environment of a report as the script editors use it: names and scopes given as
 * any object (an element's ID, or a name found in the script's text).
 */
public class ReportScriptEnv extends ScriptEnv {
   public ReportScriptEnv(ReportSheet report) {
      super(report);
   }

   public Object getScope(Object name, Object parent) {
      return getScope(name == null ? null : name.toString(), parent);
   }

   public Class getType(Object name, Object parent) {
      return getType(name == null ? null : name.toString(), parent);
   }

   public Object[] getIds(Object name, Object parent, boolean all) {
      return getIds(name == null ? null : name.toString(), parent, all);
   }
}
