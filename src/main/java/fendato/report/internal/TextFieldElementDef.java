/*
 * A form's one-line text field that keeps its text, visible column count and typing limit as named
 * attributes through the inherited attribute store. Each getter supplies a default when its
 * attribute is unset: no text is set, 20 columns and 0 maximum length.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A one line text field of a form.
 */
public class TextFieldElementDef extends FieldElementDef implements TextBased {
   public TextFieldElementDef() {
   }

   public TextFieldElementDef(ReportSheet report, String form, String name) {
      super(report, form, name);
   }

   /**
    * The text is stored only after the form and name constructor has run.
    */
   public TextFieldElementDef(ReportSheet report, String form, String name, String text) {
      this(report, form, name);
      setText(text);
   }

   public String getText() {
      return getString("text");
   }

   public void setText(String val) {
      setAttr("text", val);
   }

   public int getCols() {
      // Gives 20 when no column count has been set.
      return getInt("cols", 20);
   }

   public void setCols(int val) {
      setAttr("cols", Integer.valueOf(val));
   }

   /**
    * The most characters the user may type (0 for no limit).
    */
   public int getMaxLength() {
      return getInt("maxLength", 0);
   }

   public void setMaxLength(int len) {
      setAttr("maxLength", Integer.valueOf(len));
   }
}
