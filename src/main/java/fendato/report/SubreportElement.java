package fendato.report;

/**
 * An element that shows another report in place.
 */
public interface SubreportElement extends ReportElement {
}
