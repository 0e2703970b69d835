package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.StyleConstants;

/**
 * A horizontal line across the page.
 */
public class SeparatorElementDef extends BaseElement {
   public SeparatorElementDef() {
   }

   public SeparatorElementDef(ReportSheet report) {
      super(report);
   }

   public SeparatorElementDef(ReportSheet report, int style) {
      super(report);
      setStyle(style);
   }

   public int getStyle() {
      return getInt("style", StyleConstants.THIN_LINE);
   }

   public void setStyle(int val) {
      setAttr("style", Integer.valueOf(val));
   }

   public int getSeparatorAdvance() {
      return getInt("separatorAdvance", 0);
   }

   public void setSeparatorAdvance(int val) {
      setAttr("separatorAdvance", Integer.valueOf(val));
   }
}
