package fendato.report;

/**
 * An element of a form (a field or button): the form is named by the element.
 */
public interface FormElement extends ReportElement {
   public FormLens getForm();
}
