/*
 * Opens the running total dialog for the active design view's report by passing the view, the
 * report and true to RunningTotalPane.show.
 */
package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.design.RunningTotalPane;

import java.awt.event.ActionEvent;

public class EditRunningTotalAction extends DesignAction {
   public EditRunningTotalAction() {
      super("Running Total", null, 'R');
      setDialog(true);
   }

   public void actionPerformed(ActionEvent e) {
      ReportSheet report = getReport();

      // getReport yields null when no design view is active, so the dialog is skipped in that
      // case.
      if(report != null) {
         RunningTotalPane.show(designview, report, true);
      }
   }

   /**
    * Returns a boolean indicating whether this action should be enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null;
   }
}
