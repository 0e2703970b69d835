package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A number of line breaks.
 */
public class NewlineElementDef extends BaseElement {
   public NewlineElementDef() {
   }

   public NewlineElementDef(ReportSheet report) {
      super(report);
   }

   public int getCount() {
      return getInt("count", 1);
   }

   public void setCount(int val) {
      setAttr("count", Integer.valueOf(val));
   }
}
