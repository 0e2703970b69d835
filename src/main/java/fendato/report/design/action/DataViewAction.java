/*
 * Opens the data view list dialog for the current report. The dialog gets a listener that
 * refreshes action states, marks the view changed and redraws it.
 */
package fendato.report.design.action;

import fendato.report.ReportLog;
import fendato.report.design.dataview.DataViewListDialog;
import fendato.report.design.DesignRuntime;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action for opening the data view list dialog.
 *
 */
public class DataViewAction extends DesignAction {
   public DataViewAction() {
      super("Data View", null, 'D');
      setDialog(true);
   }

   /**
    * Called when a button control is clicked.
    * @param e the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      final Frame frame = Common2D.findFrame((Component) e.getSource());
      final DesignRuntime rt = DesignRuntime.getRuntime();
      ActionListener a = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               DesignRuntime.getRuntime().setEnabled();

               // The listener reads the designview field when it fires rather than at click time,
               // so it checks again for null.
               if(designview != null) {
                  designview.setChanged(true);
                  designview.refresh();
               }
            }
            catch(Exception ex) {
               // Errors from the refresh are logged and shown on the frame found at click time.
               ReportLog.print(ex, ReportLog.ERROR);
               GuiTool.showMessageDialog(frame, ex.toString());
            }
         }
      };

      DataViewListDialog.show(frame, designview, rt, getReport(), a);
   }

   /**
    * Check if is enabled.
    */
   @Override
   public boolean isEnabled() {
      // Disabled while the view is editing layout.
      return designview != null && !designview.isEditLayout();
   }
}
