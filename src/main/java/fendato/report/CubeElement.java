package fendato.report;

/**
 * An OLAP cube element.
 */
public interface CubeElement extends ReportElement {
   /**
    * Get the table the cube is shown in, or null.
    */
   public TableElement getTableElement();

   /**
    * The element the cube shows now (its table or its chart).
    */
   public ReportElement getCurrentElement();

   /**
    * Get the chart the cube is shown in.
    */
   public ReportElement getChartElement();

   /**
    * Set how the cube is shown: 1 a table, 2 a chart.
    */
   public void setDisplayType(int type);
}
