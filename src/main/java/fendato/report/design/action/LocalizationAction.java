package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.design.LocalizationDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Menu action to launch the Localization dialog.
 */
public class LocalizationAction extends DesignAction {
   public LocalizationAction() {
      super("Localization", null, 'L');

      setDialog(true);
   }

   /**
    * Perform the action on the source.
    */
   public void actionPerformed(ActionEvent e) {
      ReportSheet report = getReport();
      // The event source becomes the dialog's parent, so it must be a Component.
      boolean change = LocalizationDialog.show((Component) e.getSource(), report, designview);

      // The view is marked changed only when the dialog reports a change. A false result never
      // clears an existing changed flag.
      if(change && designview != null) {
         designview.setChanged(change);
      }
   }

   /**
    * Check if the component is enabled.
    */
   public boolean isEnabled() {
      return designview != null;
   }
}
