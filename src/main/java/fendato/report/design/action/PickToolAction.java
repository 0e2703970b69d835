package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Pick Tool Action, pick element.
 */
public class PickToolAction extends DesignAction {
   /**
    * Constructor.
    */
   public PickToolAction() {
      super("Pick Tool", "/fendato/report/design/images/arrow.gif", 'P');
   }

   /**
    * Get the help event id.
    * @return the help event id.
    */
   @Override
   public String getHelpID() {
      return "popup.button.select";
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // Leaving text mode returns the view to picking elements.
      designview.setTextMode(false);
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      // Off while editing layout; a non-null view is required by actionPerformed.
      return designview != null && !designview.isEditLayout();
   }
}
