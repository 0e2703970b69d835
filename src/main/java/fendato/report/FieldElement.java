package fendato.report;

/**
 * A form field element: it has a field name and belongs to a named form.
 */
public interface FieldElement extends ReportElement {
   public String getName();
   public void setName(String name);
   public String getForm();
   public void setForm(String form);
}
