/*
 * Adds a text, read and replaced as one string, to a report element.
 */
package fendato.report;

/**
 * A text element.
 */
public interface TextElement extends ReportElement {
   public String getText();
   public void setText(String text);
}
