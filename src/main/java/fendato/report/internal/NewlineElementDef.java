package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A new line (or a line break) in the flow, repeated a number of times.
 */
public class NewlineElementDef extends BaseElement {
   public NewlineElementDef() {
   }

   /**
    * @param count the number of lines.
    * @param isBreak true for a break (a new line without a paragraph gap).
    */
   public NewlineElementDef(ReportSheet report, int count, boolean isBreak) {
      super(report);
      setCount(count);
      setBreak(isBreak);
   }

   public int getCount() {
      return getInt("count", 1);
   }

   public void setCount(int count) {
      setAttr("count", Integer.valueOf(count));
   }

   public boolean isBreak() {
      return getBoolean("break", false);
   }

   public void setBreak(boolean brk) {
      setAttr("break", Boolean.valueOf(brk));
   }

   public String getType() {
      return "Newline";
   }
}
