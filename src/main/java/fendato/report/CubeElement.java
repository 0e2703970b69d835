package fendato.report;

/**
 * An OLAP cube element.
 */
public interface CubeElement extends ReportElement {
   /**
    * Get the table the cube is shown in, or null.
    */
   public TableElement getTableElement();
}
