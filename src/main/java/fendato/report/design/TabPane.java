package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.TabElement;
import fendato.util.Catalog;
import fendato.util.gui.Property2Panel;

/**
 * The tab page of a tab element: the line style that fills the gap to the tab stop.
 */
public class TabPane extends Property2Panel {
   /**
    * @param fill true to show the fill style.
    */
   public TabPane(boolean fill) {
      if(fill) {
         add(Catalog.getString("Tab"), new Object[][] {
            {Catalog.getString("Fill Style") + ":", fillCB}
         });
      }
   }

   public void setElement(ReportElement elem) {
      this.elem = elem instanceof TabElement ? (TabElement) elem : null;

      if(this.elem != null) {
         fillCB.setSelectedLineStyle(this.elem.getFillStyle());
      }
   }

   public void populateElement() {
      if(elem != null) {
         elem.setFillStyle(fillCB.getSelectedLineStyle());
      }
   }

   private TabElement elem;
   private LineCombo fillCB = new LineCombo(2);
}
