package fendato.report;

/**
 * A region of a meta template that the generated reports fill.
 */
public interface EditRegionElement extends ReportElement {
}
