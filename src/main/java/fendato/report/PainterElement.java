package fendato.report;

/**
 * An element drawn by a painter (image, chart, component) in a box of a set size.
 */
public interface PainterElement extends ReportElement {
   public Hyperlink getHyperlink();

   public void setHyperlink(Hyperlink link);

   /**
    * Where the element is anchored (in inches from the element before it), or null to flow.
    */
   public Position getAnchor();
   public void setAnchor(Position anchor);
}
