package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A conditional page break: a page break when less than a height (inches) is left on the page.
 */
public class CondPageBreakElementDef extends BaseElement {
   public CondPageBreakElementDef() {
   }

   public CondPageBreakElementDef(ReportSheet report, double min) {
      super(report);
      setMinimumHeight(min);
   }

   public double getMinimumHeight() {
      return getDouble("minHeight", 0);
   }

   public void setMinimumHeight(double min) {
      setAttr("minHeight", Double.valueOf(min));
   }

   /**
    * The minimum height under its bean property name.
    */
   public double getCondHeight() {
      return getMinimumHeight();
   }

   public void setCondHeight(double height) {
      setMinimumHeight(height);
   }
}
