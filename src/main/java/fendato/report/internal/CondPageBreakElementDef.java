package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A page break taken only where less than the height (inches) is left on the page.
 */
public class CondPageBreakElementDef extends BaseElement {
   public CondPageBreakElementDef() {
   }

   public CondPageBreakElementDef(ReportSheet report) {
      super(report);
   }

   public CondPageBreakElementDef(ReportSheet report, double height) {
      super(report);
      setCondHeight(height);
   }

   public double getCondHeight() {
      return getDouble("condHeight", 0);
   }

   public void setCondHeight(double val) {
      setAttr("condHeight", Double.valueOf(val));
   }
}
