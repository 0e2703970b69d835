package fendato.report.design.action;

import fendato.report.ParameterSheet;
import fendato.report.design.ParameterDesignView;
import fendato.report.design.StagedParameterFlowDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * StagedParametersAction, display the Staged Parameter Flow dialog.
 *
 */
public class StagedParametersAction extends DesignAction {
   /**
    * Staged Parameters action constructor.
    */
   public StagedParametersAction() {
      super("Staged Parameters", null, 'G');
	  setDialog(true);
   }

   /**
    * Action performed.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Does nothing unless the report is a ParameterSheet, although isEnabled checks only the
      // view type.
      if(getReport() instanceof ParameterSheet) {
         ParameterSheet psheet = (ParameterSheet) getReport();
         boolean res = StagedParameterFlowDialog.show(
                         (Component) e.getSource(), psheet);

         // The view is marked changed only when the dialog reports a change.
         if(res && designview != null) {
            designview.setChanged(res);
         }
      }
   }

   /**
    * Check if the staged parameters action is enabled.
    * @return true if the action is enabled, false
    * if the action is disabled.
    */
   @Override
   public boolean isEnabled() {
      // Enabled only for parameter design views.
      return designview instanceof ParameterDesignView;
   }
}
