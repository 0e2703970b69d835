package fendato.report.internal.info;

import fendato.report.chart.ChartDescriptor;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.binding.BindingAttr;

/**
 * The display infos of a chart element: its binding and its descriptor (style ...).
 */
public class ChartElementInfo {
   public ChartElementInfo(ChartElementDef elem) {
      this.elem = elem;
   }

   public void setBindingAttr(BindingAttr attr) {
      elem.setBindingAttr(attr);
   }

   /**
    * The chart's descriptor, made when the chart has none.
    */
   public ChartDescriptor getChartDescriptor() {
      if(elem.getChartDescriptor() == null) {
         elem.setChartDescriptor(new ChartDescriptor());
      }

      return elem.getChartDescriptor();
   }

   private ChartElementDef elem;
}
