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

   /**
    * True if the user may leave the field empty.
    */
   public boolean isOptional() {
      return getBoolean("optional", true);
   }

   public void setOptional(boolean optional) {
      setAttr("optional", Boolean.valueOf(optional));
   }

   /**
    * True if the default warning is shown when a required field is left empty.
    */
   public boolean isWarningDefault() {
      return getBoolean("warningDefault", true);
   }

   public void setWarningDefault(boolean def) {
      setAttr("warningDefault", Boolean.valueOf(def));
   }

   /**
    * The warning shown when a required field is left empty, or null.
    */
   public String getWarningMessage() {
      return getString("warningMessage");
   }

   public void setWarningMessage(String msg) {
      setAttr("warningMessage", msg);
   }

   /**
    * The script run when the form is submitted.
    */
   public String getOnSubmit() {
      return getString("onSubmit");
   }

   public void setOnSubmit(String script) {
      setAttr("onSubmit", script);
   }

   /**
    * The script run when the mouse is pressed on the field.
    */
   public String getOnMouseDown() {
      return getString("onMouseDown");
   }

   public void setOnMouseDown(String script) {
      setAttr("onMouseDown", script);
   }

   public boolean isEnabled() {
      return getBoolean("enabled", true);
   }

   public void setEnabled(boolean enabled) {
      setAttr("enabled", Boolean.valueOf(enabled));
   }

   /**
    * True if a change of the field submits the form.
    */
   public boolean isSubmitOnChange() {
      return getBoolean("submitOnChange", false);
   }

   public void setSubmitOnChange(boolean submit) {
      setAttr("submitOnChange", Boolean.valueOf(submit));
   }

   /**
    * The names of the hidden fields submitted with the field.
    */
   public java.util.Enumeration getHiddenFieldNames() {
      return hidden().keys();
   }

   public Object getHiddenField(String name) {
      return hidden().get(name);
   }

   public void setHiddenField(String name, Object val) {
      java.util.Hashtable map = (java.util.Hashtable) hidden().clone();
      map.put(name, val == null ? "" : val);
      setAttr("hiddenFields", map);
   }

   public void removeHiddenFields() {
      setAttr("hiddenFields", null);
   }

   private java.util.Hashtable hidden() {
      Object map = getAttr("hiddenFields");
      return map instanceof java.util.Hashtable ? (java.util.Hashtable) map :
         new java.util.Hashtable();
   }

   /**
    * Get the ID the field's label is looked up by in the localization bundle, or null.
    */
   public String getTextID() {
      return (String) getAttr("textID");
   }

   public void setTextID(String id) {
      setAttr("textID", id == null || id.length() == 0 ? null : id);
   }
}
