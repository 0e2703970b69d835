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

   /**
    * The table's data.
    */
   public TableLens getTable();

   public void setTable(TableLens table);

   /**
    * The data paths of the table's cells.
    */
   public TableDataDescriptor getDataDescriptor();
}
