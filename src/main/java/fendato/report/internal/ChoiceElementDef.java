/*
 * A drop-down form field whose shown choices, sent values and selected item are attributes. The
 * Object overloads turn their input into strings first, so values stored through these setters
 * read back as String[] or String.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A choice (drop-down list) of a form: the choices shown, the values sent for them, and the
 * selected item.
 */
public class ChoiceElementDef extends BindableFieldElementDef
   implements fendato.report.ChoiceElement, SelectElement
{
   public ChoiceElementDef() {
   }

   public ChoiceElementDef(ReportSheet report, String form, String name) {
      super(report, form, name);
   }

   public ChoiceElementDef(ReportSheet report, String form, String name, String selected,
                           String[] choices) {
      this(report, form, name);
      setSelectedItem(selected);
      setChoices(choices);
   }

   public String[] getChoices() {
      return (String[]) getAttr("choices");
   }

   public void setChoices(String[] val) {
      setAttr("choices", val);
   }

   public String[] getValues() {
      return (String[]) getAttr("values");
   }

   public void setValues(String[] val) {
      setAttr("values", val);
   }

   public String getSelectedItem() {
      return getString("selectedItem");
   }

   public void setSelectedItem(String val) {
      setAttr("selectedItem", val);
   }

   public void setSelectedItem(Object val) {
      // An Integer 5 is stored as "5"; null removes the attribute.
      setSelectedItem(val == null ? null : val.toString());
   }

   public void setChoices(Object[] val) {
      setChoices(toStrings(val));
   }

   public void setValues(Object[] val) {
      setValues(toStrings(val));
   }

   /**
    * Keeps length and order and leaves null entries null, so {1, null} becomes {"1", null}; a null
    * array gives null, which the setters pass to setAttr to remove the attribute.
    */
   static String[] toStrings(Object[] vals) {
      if(vals == null) {
         return null;
      }

      String[] strs = new String[vals.length];

      for(int i = 0; i < vals.length; i++) {
         strs[i] = vals[i] == null ? null : vals[i].toString();
      }

      return strs;
   }
}
