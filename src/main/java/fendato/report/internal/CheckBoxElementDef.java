/*
 * A form check box whose label is kept in the "text" attribute and whose state is kept in
 * "selected", which reads false when unset.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A check box of a form.
 */
public class CheckBoxElementDef extends FieldElementDef implements TextBased {
   public CheckBoxElementDef() {
   }

   public CheckBoxElementDef(ReportSheet report, String form, String name) {
      super(report, form, name);
   }

   public CheckBoxElementDef(ReportSheet report, String form, String name, String text, boolean selected) {
      this(report, form, name);
      setText(text);
      // setSelected stores the flag even when it is false, so "selected" is always among the
      // attribute names of a box built this way.
      setSelected(selected);
   }

   public String getText() {
      return getString("text");
   }

   public void setText(String val) {
      setAttr("text", val);
   }

   public boolean isSelected() {
      return getBoolean("selected", false);
   }

   public void setSelected(boolean val) {
      setAttr("selected", Boolean.valueOf(val));
   }
}
