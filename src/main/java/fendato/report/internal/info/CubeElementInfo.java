package fendato.report.internal.info;

import fendato.report.internal.ChartElementDef;
import fendato.report.internal.CubeElementDef;
import fendato.report.internal.TableElementDef;

/**
 * The display infos of a cube element: how it shows its pivot (1 a table, 2 a chart) and the
 * infos of its table and chart.
 */
public class CubeElementInfo {
   public CubeElementInfo(CubeElementDef elem) {
      this.elem = elem;
   }

   public CubeElementDef getElement() {
      return elem;
   }

   public int getDisplayType() {
      return elem.getDisplayType();
   }

   public void setDisplayType(int type) {
      elem.setDisplayType(type);
   }

   public TableElementInfo getTableInfo() {
      return ((TableElementDef) elem.getTableElement()).getElementInfo();
   }

   public ChartElementInfo getChartInfo() {
      return ((ChartElementDef) elem.getChartElement()).getElementInfo();
   }

   private CubeElementDef elem;
}
