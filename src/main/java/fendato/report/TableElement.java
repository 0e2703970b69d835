package fendato.report;

/**
 * A table element.
 */
public interface TableElement extends ReportElement {
}
