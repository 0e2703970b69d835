package fendato.report.design.action;

import fendato.report.StyleConstants;

import java.awt.event.ActionEvent;

/**
 * Aligns the current element to the left.
 */
public class LeftAlignAction extends AlignAction
{
   /**
    * Create an action object.
    */
   public LeftAlignAction() {
      super("Left", "/fendato/report/design/images/left.gif", 'L');
   }

   public String getHelpID() {
      return "popup.button.leftjust";
   }

   /**
    * Perform the action on the source.
    */
   public void actionPerformed(ActionEvent e) {
      // The view's alignment is set before the shared align handling in the superclass runs, so
      // that handling sees the new value.
      designview.setCurrentAlignment(StyleConstants.H_LEFT);
      super.actionPerformed(e);
   }

   public boolean isEnabled() {
      // Unlike most element actions, this stays enabled while editing the layout.
      return designview != null;
   }
}
