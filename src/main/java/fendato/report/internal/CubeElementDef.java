package fendato.report.internal;

import fendato.report.CubeElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.TableElement;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.info.CubeElementInfo;

/**
 * An OLAP cube element: the cube's data shown as a table, or as a chart (display type 2); the
 * element shown now is its current element. Its binding is the cube analysis.
 */
public class CubeElementDef extends BaseElement implements CubeElement, BindableElement {
   public CubeElementDef() {
      this(null);
   }

   public CubeElementDef(ReportSheet report) {
      super(report);
      TableElementDef table = new TableElementDef(report);
      table.setParent(this);
      setAttr("table", table);
      ChartElementDef chart = new ChartElementDef(report);
      chart.setParent(this);
      setAttr("chart", chart);
   }

   public TableElement getTableElement() {
      return (TableElement) getAttr("table");
   }

   public ReportElement getChartElement() {
      return (ReportElement) getAttr("chart");
   }

   /**
    * The element the cube shows now: the one set, else its chart for display type 2, else its
    * table.
    */
   public ReportElement getCurrentElement() {
      ReportElement elem = (ReportElement) getAttr("current");
      return elem != null ? elem : getDisplayType() == 2 ? getChartElement() :
         getTableElement();
   }

   public void setCurrentElement(ReportElement elem) {
      setAttr("current", elem);
   }

   /**
    * How the pivot is shown: 1 a table, 2 a chart.
    */
   public int getDisplayType() {
      Object type = getAttr("displayType");
      return type == null ? 1 : (Integer) type;
   }

   public void setDisplayType(int type) {
      setAttr("displayType", type);
   }

   public BindingAttr getBindingAttr() {
      return (BindingAttr) getAttr("binding");
   }

   public void setBindingAttr(BindingAttr attr) {
      setAttr("binding", attr);
   }

   public CubeElementInfo getElementInfo() {
      return new CubeElementInfo(this);
   }

   public Object clone() {
      CubeElementDef elem = (CubeElementDef) super.clone();

      for(String name : new String[] {"table", "chart", "current"}) {
         if(getAttr(name) != null) {
            elem.setAttr(name, ((ReportElement) getAttr(name)).clone());
         }
      }

      if(getAttr("current") == getAttr("table")) {
         elem.setAttr("current", elem.getAttr("table"));
      }
      else if(getAttr("current") == getAttr("chart")) {
         elem.setAttr("current", elem.getAttr("chart"));
      }

      if(getBindingAttr() != null) {
         elem.setBindingAttr((BindingAttr) getBindingAttr().clone());
      }

      return elem;
   }
}
