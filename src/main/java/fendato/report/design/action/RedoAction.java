package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Redo an action.
 */
public class RedoAction extends DesignAction {
   /**
    * Constructor.
    */
   public RedoAction() {
      super("Redo", null, 'R');
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // No null check; isEnabled requires a design view and at least one redo step.
      designview.redo();
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      // Disabled when the redo count is zero.
      return designview != null && designview.getRedoCount() > 0;
   }
}
