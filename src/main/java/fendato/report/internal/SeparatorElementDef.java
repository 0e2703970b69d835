/*
 * Keeps a separator's line style and its advance as named attributes of the base element; each
 * setter boxes its int under the key the matching getter reads, and THIN_LINE and 0 are the
 * defaults given to getInt.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.StyleConstants;

/**
 * A separator: a line across the flow, in a line style.
 */
public class SeparatorElementDef extends BaseElement {
   public SeparatorElementDef() {
   }

   /**
    * Goes through setStyle so the style is stored under "style" just as any later change is.
    */
   public SeparatorElementDef(ReportSheet report, int style) {
      super(report);
      setStyle(style);
   }

   public int getStyle() {
      return getInt("style", StyleConstants.THIN_LINE);
   }

   public void setStyle(int style) {
      setAttr("style", Integer.valueOf(style));
   }

   public int getSeparatorAdvance() {
      return getInt("separatorAdvance", 0);
   }

   public void setSeparatorAdvance(int val) {
      setAttr("separatorAdvance", Integer.valueOf(val));
   }
}
