package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Text tool action.
 *
 */
public class TextToolAction extends DesignAction {
   public TextToolAction() {
      super("Text Tool", "/fendato/report/design/images/texttool.gif", 'T');
   }

   public String getHelpID() {
      return "popup.button.text";
   }

   public void actionPerformed(ActionEvent e) {
      // This action only turns text mode on and never turns it off.
      designview.setTextMode(true);
   }

   /**
    * Test if the action is enabled. It is enabled if the design view is
    * not editing the layout.
    */
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
