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

   /**
    * Get the elements of the region.
    */
   public default ReportElement[] getAllElements() {
      ReportElement[] elems = new ReportElement[getElementCount()];

      for(int i = 0; i < elems.length; i++) {
         elems[i] = getElement(i);
      }

      return elems;
   }
}
