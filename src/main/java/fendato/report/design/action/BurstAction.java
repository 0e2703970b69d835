package fendato.report.design.action;

import fendato.report.design.BurstDialog;
import fendato.util.Tool;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action for opening the bursting dialog.
 *
 */
public class BurstAction extends DesignAction {
   /**
    * Opens as a dialog action under the "Bursting" label, with 'B' as its mnemonic and no icon.
    */
   public BurstAction() {
      super("Bursting", null, 'B');
      setDialog(true);
   }

   /**
    * Called when a button control is clicked.
    * @param e the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      BurstDialog dlg = new BurstDialog((Component) e.getSource(),
         designview.getReport());

      Tool.show(dlg);

      // The report is marked changed only when the dialog closes with OK. Cancelling leaves the
      // changed flag as it was.
      if(dlg.isOK()) {
         designview.setChanged(true);
      }
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null;
   }
}
