package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A tab to the next tab stop, the gap filled with a line style.
 */
public class TabElementDef extends BaseElement {
   public TabElementDef() {
   }

   public TabElementDef(ReportSheet report) {
      super(report);
   }

   public TabElementDef(ReportSheet report, int fill) {
      super(report);
      setFillStyle(fill);
   }

   public int getFillStyle() {
      return getInt("fillStyle", 0);
   }

   public void setFillStyle(int val) {
      setAttr("fillStyle", Integer.valueOf(val));
   }

   public double[] getTabStops() {
      return (double[]) getAttr("tabStops");
   }

   public void setTabStops(double[] val) {
      setAttr("tabStops", val);
   }

   public boolean isRightTab() {
      return getBoolean("rightTab", false);
   }

   public void setRightTab(boolean val) {
      setAttr("rightTab", Boolean.valueOf(val));
   }
}
