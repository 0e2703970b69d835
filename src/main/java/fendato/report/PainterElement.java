package fendato.report;

/**
 * An element drawn by a painter (image, chart, component) in a box of a set size.
 */
public interface PainterElement extends ReportElement {
}
