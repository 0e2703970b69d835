package fendato.grid;

import javax.swing.JTabbedPane;

/**
 * Sheets (grids or other panes) in tabs, added with their titles.
 */
public class MultiSheet extends JTabbedPane {
   /**
    * Show a sheet.
    */
   public void toFront(int idx) {
      setSelectedIndex(idx);
   }

   /**
    * The title of the sheet shown, or null.
    */
   public String getCurrentTab() {
      int idx = getSelectedIndex();
      return idx < 0 ? null : getTitleAt(idx);
   }
}
