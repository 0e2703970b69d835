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
}
