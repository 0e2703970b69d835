package fendato.report;

/**
 * A button in a report form.
 */
public interface ButtonElement extends ReportElement {
}
