package fendato.report;

/**
 * A choice (combo box) of a form: one item of its choices selected.
 */
public interface ChoiceElement extends FieldElement {
   public Object getSelectedItem();
   public void setSelectedItem(Object item);
}
