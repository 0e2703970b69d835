package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Break line menuitem.
 */
public class BreakAction extends DesignAction {
   /**
    * Construct the action.
    */
   public BreakAction() {
      super("Break", null, 'B');
   }

   /**
    * Actually perform the action in a deferred fashion. This utility
    * method is intended to be overriden in order to do something
    * useful when the action occurs.
    * @param e the action event.
    */
   public void actionPerformed(ActionEvent e) {
      // Runs only when a design view is attached; isEnabled applies the same test and also
      // excludes layout editing mode.
      designview.insertBreak(false);
   }

   /**
    * Test if this action is enabled.
    *
    * @return <tt>true</tt> if enabled and <tt>false</tt> otherwise.
    */
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
