package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A space of a number of characters.
 */
public class SpaceElementDef extends BaseElement {
   public SpaceElementDef() {
   }

   public SpaceElementDef(ReportSheet report) {
      super(report);
   }

   public SpaceElementDef(ReportSheet report, int space) {
      super(report);
      setSpace(space);
   }

   public int getSpace() {
      return getInt("space", 1);
   }

   public void setSpace(int val) {
      setAttr("space", Integer.valueOf(val));
   }
}
