package fendato.report.design.action;

import fendato.report.design.BeanDesignView;

import java.awt.event.ActionEvent;

/**
 * This class sets the current target to body of the spreadsheet.
 */
public class BodyAction extends DesignAction {
   /**
    * Creates a BodyAction.
    */
   public BodyAction() {
      super("Body", "/fendato/report/design/images/body.gif", 'o');
   }

   /**
    * Get the help ID for this action.
    * @return help ID to be displayed.
    */
   public String getHelpID() {
      return "popup.button.body";
   }

   /**
    * Invoked when an action occurs.
    */
   public void actionPerformed(ActionEvent e) {
      // target 0 is the body
      if(designview.getTarget() != 0) {
         // State change is processed only when the target actually moves to the body.
         designview.setTarget(0);
         processStateChange(true);
      }
   }

   /**
    * Determine if this action is enabled.
    */
   public boolean isEnabled() {
      // Disabled in bean design views and when there is no view.
      return designview != null && !(designview instanceof BeanDesignView);
   }
}
