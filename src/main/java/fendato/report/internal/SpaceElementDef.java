package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * Space in the flow: a number of space characters.
 */
public class SpaceElementDef extends BaseElement {
   public SpaceElementDef() {
   }

   public SpaceElementDef(ReportSheet report, int count) {
      super(report);
      setCount(count);
   }

   public int getCount() {
      return getInt("count", 1);
   }

   public void setCount(int count) {
      setAttr("count", Integer.valueOf(count));
   }

   public boolean isLastOnLine() {
      return false;
   }

   /**
    * The count of spaces under its bean property name.
    */
   public int getSpace() {
      return getCount();
   }

   public void setSpace(int space) {
      setCount(space);
   }
}
