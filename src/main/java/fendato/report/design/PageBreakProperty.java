package fendato.report.design;

import fendato.util.Catalog;

/**
 * PageBreakProperty, property sheet for page break.
 */
class PageBreakProperty extends PropertyDialog {
   /**
    * Constructor.
    */
   public PageBreakProperty(DesignView view) {
      super(view);
      setTitle(Catalog.getCatalog().getString("PageBreak Properties"));
   }
}
