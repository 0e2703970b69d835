package fendato.report.internal;

import fendato.report.CubeElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.TableElement;

/**
 * An OLAP cube element: the cube's data shown as a table (or another element it switches to);
 * the element shown now is its current element.
 */
public class CubeElementDef extends BaseElement implements CubeElement {
   public CubeElementDef() {
      this(null);
   }

   public CubeElementDef(ReportSheet report) {
      super(report);
      TableElementDef table = new TableElementDef(report);
      table.setParent(this);
      setAttr("table", table);
   }

   public TableElement getTableElement() {
      return (TableElement) getAttr("table");
   }

   /**
    * The element the cube shows now: the one set, else its table.
    */
   public ReportElement getCurrentElement() {
      ReportElement elem = (ReportElement) getAttr("current");
      return elem != null ? elem : getTableElement();
   }

   public void setCurrentElement(ReportElement elem) {
      setAttr("current", elem);
   }

   public Object clone() {
      CubeElementDef elem = (CubeElementDef) super.clone();

      if(getAttr("table") != null) {
         elem.setAttr("table", ((ReportElement) getAttr("table")).clone());
      }

      if(getAttr("current") != null) {
         elem.setAttr("current", ((ReportElement) getAttr("current")).clone());
      }

      return elem;
   }
}
