package fendato.report;

/**
 * A map element: it shows its data on the map service's layers.
 */
public interface MapElement extends ReportElement {
   public fendato.report.filter.HighlightGroup getHighlightGroup();

   public void setHighlightGroup(fendato.report.filter.HighlightGroup group);

}
