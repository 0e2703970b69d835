package fendato.report;

/**
 * A list box of a form: several items of its choices selected.
 */
public interface ListElement extends FieldElement {
   public Object[] getSelectedItems();
   public void setSelectedItems(Object[] items);
}
