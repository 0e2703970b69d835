package fendato.report;

import fendato.report.style.TableStyle;

/**
 * A table element.
 */
public interface TableElement extends ReportElement {
   /**
    * Get the table style, or null.
    */
   public TableStyle getStyle();
}
