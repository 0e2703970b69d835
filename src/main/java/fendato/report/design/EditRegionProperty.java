package fendato.report.design;

import fendato.report.EditRegionElement;
import fendato.report.ReportElement;
import fendato.util.Catalog;

/**
 * Property dialog for edit region elements.
 *
 */

class EditRegionProperty extends PropertyDialog {
   public EditRegionProperty(DesignView view) {
      super(view);
      setTitle(Catalog.getCatalog().getString("Edit Region Properties"));
   }

   /**
    * Set the element associated with this dialog.
    * This will populate this dialog with the current values
    * of the element.
    * @param e the element to associate with this dialog
    */
   public void setElement(ReportElement e) {
      // The cast runs before the superclass sees the element. An element that is not an
      // EditRegionElement throws ClassCastException before the dialog is populated.
      elem = (EditRegionElement) e;
      super.setElement(e);

   }

   /**
    * Apply this dialog to the associated element.
    * This will update the element with the settings
    * chosen in the dialog.
    * @return true if dialog is finished, false if more work must be done
    */
   public boolean populateElement() {
      // Nothing is written to the region element here, so the result is exactly the superclass
      // result.
      if(!super.populateElement())
         return false;

      return true;
   }

   EditRegionElement elem;
}
