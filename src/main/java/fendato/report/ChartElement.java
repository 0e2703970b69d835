package fendato.report;

/**
 * A chart element: it shows its chart data.
 */
public interface ChartElement extends ReportElement {
   public ChartLens getChart();

   public void setChart(ChartLens chart);

   public fendato.report.chart.ChartDescriptor getChartDescriptor();
   /**
    * Get the ID the text is looked up by in the localization bundle, or null.
    */
   public default String getTextID(int index) {
      return this instanceof fendato.report.internal.BaseElement ?
         (String) ((fendato.report.internal.BaseElement) this).getAttr("textID" + index) : null;
   }

   public default void setTextID(int index, String id) {
      if(this instanceof fendato.report.internal.BaseElement) {
         ((fendato.report.internal.BaseElement) this).setAttr("textID" + index, id == null || id.length() == 0 ? null : id);
      }
   }
}
