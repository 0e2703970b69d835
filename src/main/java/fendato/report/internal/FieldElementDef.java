package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A form field: a painter element with a field name, in a named form.
 */
public class FieldElementDef extends PainterElementDef implements fendato.report.FieldElement {
   public FieldElementDef() {
   }

   public FieldElementDef(ReportSheet report) {
      super(report);
   }

   public FieldElementDef(ReportSheet report, String form, String name) {
      super(report);
      setForm(form);
      setName(name);
   }

   /**
    * The field's name; the element's ID until a name is set.
    */
   public String getName() {
      return getString("name") != null ? getString("name") : getID();
   }

   public void setName(String val) {
      setAttr("name", val);
   }

   public String getForm() {
      return getString("form");
   }

   public void setForm(String val) {
      setAttr("form", val);
   }
}
