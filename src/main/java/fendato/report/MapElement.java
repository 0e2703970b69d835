package fendato.report;

/**
 * A map element: it shows its data on the map service's layers.
 */
public interface MapElement extends ReportElement {
}
