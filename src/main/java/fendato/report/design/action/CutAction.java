package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Action for cutting selected element or shape.
 *
 */
public class CutAction extends DesignAction {
   /**
    * Constructor.
    */
   public CutAction() {
      super("Cut", "/fendato/report/design/images/cut.gif", 't');
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.cut";
   }

   /**
    * Called when a button control is clicked.
    * @param evt the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      if(designview != null) {
         designview.cut();
      }
   }

   /**
    * Check if is enabled.
    */
   @Override
   public boolean isEnabled() {
      // Enabled with a current element or a current shape. Unlike copy, layout editing does not
      // disable it.
      return designview != null && (designview.getCurrent() != null || 
         designview.getCurrentShape() != null);
   }
}
