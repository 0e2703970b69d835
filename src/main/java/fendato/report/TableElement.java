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
   /**
    * Get the ID the text is looked up by in the localization bundle, or null.
    */
   public default String getTextID(String text) {
      return this instanceof fendato.report.internal.BaseElement ?
         (String) ((fendato.report.internal.BaseElement) this).getAttr("textID:" + text) : null;
   }

   public default void setTextID(String text, String id) {
      if(this instanceof fendato.report.internal.BaseElement) {
         ((fendato.report.internal.BaseElement) this).setAttr("textID:" + text, id == null || id.length() == 0 ? null : id);
      }
   }
}
