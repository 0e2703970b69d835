package fendato.report.filter;

/**
 * A highlight of a text or of a table cell.
 */
public class TextHighlight extends Highlight {
}
