package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.TabElement;

/**
 * TabProperty includes general, font, and color tabs.
 */
class TabProperty extends TextProperty {
   /**
    * Constructor.
    */
   public TabProperty(DesignView designView) {
      super(designView, TabElement.class);
      setTitle(catalog.getString("Tab Properties"));

      // Index 0 makes the Tab tab the first one in the folder.
      folder.insertTab(catalog.getString("Tab"), null, pnl,
         catalog.getString("Tab"), 0);
   }

   /**
    * Set element.
    */
   public void setElement(ReportElement elem) {
      // The element must be a TabElement; the cast fails for any other type.
      this.elem = (TabElement) elem;
      super.setElement(elem);
      pnl.setElement(elem);
   }

   /**
    * Populate information from dialog to element.
    * @return false if element is invalid
    */
   public boolean populateElement() {
      // If the inherited tabs fail validation, the tab pane is not populated.
      if(!super.populateElement()) {
         return false;
      }
      pnl.populateElement();

      return true;
   }

   TabPane pnl = new TabPane(true);
}
