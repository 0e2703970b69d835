package fendato.report.design.action;

import fendato.report.StyleConstants;

import java.awt.event.ActionEvent;

/**
 * Action for centering an element or selected elements.
 *
 */
public class CenterAlignAction extends AlignAction {
   /**
    * Constructor.
    */
   public CenterAlignAction() {
      super("Center", "/fendato/report/design/images/center.gif", 'C');
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.center";
   }

   /**
    * Called when a button control is clicked.
    * @param e the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // The alignment must be set before the base action runs, so the base action applies
      // centering.
      designview.setCurrentAlignment(StyleConstants.H_CENTER);
      super.actionPerformed(e);
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null;
   }
}
