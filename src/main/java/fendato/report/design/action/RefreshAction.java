package fendato.report.design.action;

import fendato.report.ReportLog;
import fendato.report.XSessionManager;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * RefreshAction is an action to refresh a report. The refresh clears the
 * report variables and the query cache and forces the report to be
 * regenerated.
 */
public class RefreshAction extends DesignAction {
   /**
    * Constructor.
    */
   public RefreshAction() {
      super("Refresh", "/fendato/report/design/images/refresh.gif", 'R');
   }

   /**
    * Get the help event id.
    * @return the help event id.
    */
   @Override
   public String getHelpID() {
      return "popup.button.refresh";
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      Component comp = (Component) evt.getSource();
      Frame frame = Common2D.findFrame(comp);

      if(designview != null) {
         try {
            // Variables and the session query cache are cleared before refresh, so regeneration
            // starts without the previous values and runs the queries again.
            designview.getReport().setVariableTable(null);
            XSessionManager.getSessionManager().clearCache();
            designview.refresh();
         }
         catch(Exception ex) {
            // Any failure is logged and shown. The steps after the failing one are skipped.
            ReportLog.print(ex, ReportLog.ERROR);
            GuiTool.showMessageDialog(frame, ex.toString());
         }
      }
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
