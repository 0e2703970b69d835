package fendato.report;

/**
 * A chart element: it shows its chart data.
 */
public interface ChartElement extends ReportElement {
   public ChartLens getChart();

   public void setChart(ChartLens chart);

   public fendato.report.chart.ChartDescriptor getChartDescriptor();
}
