package fendato.report.design;

import fendato.util.Catalog;

/**
 * AreaBreakProperty is a property dialog for area break element.
 * @see fendato.report.design.PropertyDialog
 */
class AreaBreakProperty extends PropertyDialog {
   /**
    * Create a new AreaBreakProperty dialog.
    * @param designer associated design view.
    */
   public AreaBreakProperty(DesignView designer) {
      super(designer);
      // Only the title differs from the base dialog; all other behavior is inherited.
      setTitle(Catalog.getCatalog().getString("Area Break Properties"));
   }
}
