package fendato.report.design.action;

import fendato.report.StyleConstants;

import java.awt.event.ActionEvent;

/**
 * RightAlignAction is an action to right align a report element.
 */
public class RightAlignAction extends AlignAction {
   /**
    * Constructor.
    */
   public RightAlignAction() {
      super("Right", "/fendato/report/design/images/right.gif", 'R');
   }

   /**
    * Get the help event id.
    * @return the help event id.
    */
   @Override
   public String getHelpID() {
      return "popup.button.rightjust";
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      designview.setCurrentAlignment(StyleConstants.H_RIGHT);
      // The alignment is stored on the view before the base AlignAction runs.
      super.actionPerformed(evt);
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      // Unlike most actions here, this is also enabled while editing layout.
      return designview != null;
   }
}
