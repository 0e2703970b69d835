package fendato.report;

/**
 * A radio button of a form: the buttons of one group exclude each other.
 */
public interface RadioButtonElement extends FieldElement {
   public String getGroup();
   public void setGroup(String group);
}
