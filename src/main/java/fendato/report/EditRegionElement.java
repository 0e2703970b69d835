package fendato.report;

/**
 * A region of a meta template that the generated reports fill.
 */
public interface EditRegionElement extends ReportElement {
   /**
    * The elements the region holds.
    */
   public int getElementCount();
   public ReportElement getElement(int idx);
}
