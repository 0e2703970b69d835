/*
 * A form radio button that adds a "group" string attribute to the check box element. The full
 * constructor builds the field with its form and name, then sets its text, its selected state and
 * its group.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A radio button of a form; the buttons of one group exclude each other.
 */
public class RadioButtonElementDef extends CheckBoxElementDef
   implements fendato.report.RadioButtonElement
{
   public RadioButtonElementDef() {
   }

   public RadioButtonElementDef(ReportSheet report, String form, String name) {
      super(report, form, name);
   }

   public RadioButtonElementDef(ReportSheet report, String form, String name, String text, boolean selected,
                                String group) {
      // The form and name are set first through the three-argument constructor, and the other
      // values are set on that field afterwards.
      this(report, form, name);
      setText(text);
      setSelected(selected);
      setGroup(group);
   }

   public String getGroup() {
      return getString("group");
   }

   public void setGroup(String val) {
      setAttr("group", val);
   }
}
