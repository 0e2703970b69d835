package fendato.report.design;

import fendato.report.ChoiceElement;

/**
 * This class defines the choice property pane.
 */
class ChoiceProperty extends SelectProperty {
   /**
    * This constructor creates a choice property pane.
    */
   public ChoiceProperty(DesignView view) {
      super(view, "Choice", false);
   }

   /**
    * Select the default selection.
    */
   @Override
   protected void populateDefaultSelection() {
      Object sel = ((ChoiceElement) elem).getSelectedItem();
      int index = valueM.indexOf(sel);

      // An item that is not among the values leaves the list selection as it was.
      if(index >= 0) {
         list.setSelectedIndex(index);
      }
   }

   /**
    * Update the default selection back to element.
    */
   @Override
   protected void updateDefaultSelection() {
      int index = list.getSelectedIndex();

      // No selection in the list clears the element's selected item to null.
      if(index >= 0) {
         Object value = valueM.elementAt(index);
         ((ChoiceElement) elem).setSelectedItem(value);
      }
      else {
         ((ChoiceElement) elem).setSelectedItem(null);
      }
   }
}
