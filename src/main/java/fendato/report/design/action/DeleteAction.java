package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Delete command.
 *
 */
public class DeleteAction extends DesignAction {
   /**
    * Constructor.
    */
   public DeleteAction() {
      super("Delete", "/fendato/report/design/images/delete.gif", 'd');
   }

   /**
    * Get the help ID of this action.
    */
   @Override
   public String getHelpID() {
      return "popup.button.delete";
   }

   /**
    * Handles an action event.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // Does nothing when no design view is active, including when a preview view is the active
      // component.
      if(designview != null) {
         designview.delete();
      }
   }

   /**
    * Returns a boolean indicating whether this action should be enabled.
    */
   @Override
   public boolean isEnabled() {
      // Enabled only when there is a current element or a current shape to delete.
      return designview != null &&
         (designview.getCurrent() != null || designview.getCurrentShape() != null);
   }
}
