/*
 * Holds a form text area's text and its size, counted in columns and rows, as attributes of the
 * field element; the defaults given to getInt are 20 columns and 3 rows.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A text area of a form.
 */
public class TextAreaElementDef extends FieldElementDef implements TextBased {
   public TextAreaElementDef() {
   }

   public TextAreaElementDef(ReportSheet report, String form, String name) {
      super(report, form, name);
   }

   /**
    * Chains to the three-argument constructor, so the report, form and name are set before the
    * text is stored.
    */
   public TextAreaElementDef(ReportSheet report, String form, String name, String text) {
      this(report, form, name);
      setText(text);
   }

   /**
    * Reads the same "text" attribute that setText writes.
    */
   public String getText() {
      return getString("text");
   }

   public void setText(String val) {
      setAttr("text", val);
   }

   public int getCols() {
      return getInt("cols", 20);
   }

   public void setCols(int val) {
      setAttr("cols", Integer.valueOf(val));
   }

   public int getRows() {
      return getInt("rows", 3);
   }

   public void setRows(int val) {
      setAttr("rows", Integer.valueOf(val));
   }
}
