package fendato.report.design.action;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.design.ParameterDesignView;
import fendato.report.design.ParameterDialog;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The ParameterAction is an action to add parameters to a report.
 */
public class ParameterAction extends DesignAction {
   /**
    * Constructor.
    */
   public ParameterAction() {
      super("Parameter", null, 'm');
      setDialog(true);
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // The source is used only to locate the parent frame for the dialog.
      Component comp = (Component) evt.getSource();
      ReportSheet report = getReport();

      // Without a report, no dialog is shown.
      if(report != null) {
         // After the dialog changes parameters, the design is marked changed and refreshed. Errors
         // are logged and not shown to the user.
         ParameterDialog.show(Common2D.findFrame(comp), report, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               try {
                  designview.setChanged(true);
                  designview.refresh();
               }
               catch(Exception ex) {
                  ReportLog.print(ex, ReportLog.ERROR);
               }
            }
         });
      }
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      // Not offered inside the parameter design view itself.
      return designview != null && !(designview instanceof ParameterDesignView);
   }
}
