package fendato.report.design;

import java.awt.Rectangle;

/**
 * The design frame of a grid (tabular) report.
 */
public class TabularDesignFrame extends DesignFrame implements TabularDesignView {
   protected TabularDesignFrame() {
      super();
   }

   protected DesignPane createDesignPane() {
      return pane = new TabularDesignPane();
   }

   /**
    * The selected cells.
    */
   public Rectangle getSelectedCells() {
      return ((TabularDesignPane) pane).getSelectedCells();
   }
}
