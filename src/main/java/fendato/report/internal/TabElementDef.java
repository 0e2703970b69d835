/*
 * Keeps a tab element's fill style, its tab stops and its right-tab flag as named attributes of
 * the base element. Each getter reads the key that its setter writes, and 0 and false are the
 * defaults given to getInt and getBoolean.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.TabElement;

/**
 * A tab element.
 */
public class TabElementDef extends BaseElement implements TabElement {
   public TabElementDef() {
   }

   public TabElementDef(ReportSheet report, int fill) {
      super(report);
      setFillStyle(fill);
   }

   public int getFillStyle() {
      return getInt("fill", 0);
   }

   public void setFillStyle(int style) {
      setAttr("fill", Integer.valueOf(style));
   }

   /**
    * Always answers false, whatever the element's attributes hold.
    */
   public boolean isLastOnLine() {
      return false;
   }

   /**
    * Returns the array as stored, with no clone taken here, unlike the fixed widths of
    * TableElementDef.
    */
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
