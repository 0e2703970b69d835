package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Action for copying selected element or shape.
 *
 */
public class CopyAction extends DesignAction {
   /**
    * Constructor.
    */
   public CopyAction() {
      super("Copy", "/fendato/report/design/images/copy.gif", 'C');
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.copy";
   }

   /**
    * Called when a button control is clicked.
    * @param e the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      designview.copy();
   }

   /**
    * Check if is enabled.
    */
   @Override
   public boolean isEnabled() {
      // Needs at least one selected element and no layout editing. A selected shape alone does not
      // enable copy.
      return designview != null && designview.getSelectedElements().length > 0
         && !designview.isEditLayout();
   }
}
