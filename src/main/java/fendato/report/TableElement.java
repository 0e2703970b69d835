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

   /**
    * The hyperlink of the detail cells of a column (by its header), or null.
    */
   public Hyperlink getHyperlink(String column);

   public void setHyperlink(String column, Hyperlink link);
}
