package fendato.report.internal;

import fendato.report.ReportElement;

/**
 * An element whose contents are a text.
 */
public interface TextBased extends ReportElement {
   public String getText();
   public void setText(String text);
}
