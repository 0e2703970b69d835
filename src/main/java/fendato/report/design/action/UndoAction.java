package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Undo action.
 *
 */
public class UndoAction extends DesignAction {
   public UndoAction() {
      super("Undo", null, 'U');
   }

   public void actionPerformed(ActionEvent e) {
      // The undo history lives in the design view, and this action only delegates to it.
      designview.undo();
   }

   /**
    * Test if the action is enabled. It is enabled if there is anything
    * to undo.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && designview.getUndoCount() > 0;
   }
}
