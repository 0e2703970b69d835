package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Table menu action.
 *
 */
public class TableMenuAction extends DesignAction {
   /**
    * Create a table menu action.
    */
   public TableMenuAction() {
      super("Table", "/fendato/report/design/images/table.gif", 'a');
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Always a 5 by 5 table with no size picker. It goes into a section when the view targets
      // one.
      designview.insertTable(5, 5, designview.isSectionTarget());
   }

   /**
    * Test if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
