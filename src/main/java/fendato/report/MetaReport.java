package fendato.report;

/**
 * A meta template: a report whose edit regions the generated reports fill.
 */
public interface MetaReport {
}
