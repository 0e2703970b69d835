/*
 * Prepares a table element with padding and table advance from the design environment, then opens
 * the binding dialog on it and inserts the table only when OK is pressed. The OK listener fills
 * the table's metadata through the design session, inserts it into a section or the body depending
 * on the view's target, marks the view changed and refreshes it. Failures are logged and shown to
 * the user.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.design.binding.BindingDialog;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.DesignSession;
import fendato.report.internal.TableElementDef;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Table wizard action.
 *
 */
public class TableWizardAction extends ElementAction {
   /**
    * Create a table wizard action.
    */
   public TableWizardAction() {
      super("Table Wizard",
            "/fendato/report/design/images/tablewizard.gif", 'T');
      setDialog(true);
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.twiz";
   }

   /**
    * Create element.
    */
   @Override
   public ReportElement createElement() {
      return new TableElementDef(getReport());
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      final TableElementDef elem = new TableElementDef(getReport());
      final Frame frame = Common2D.findFrame((Component) e.getSource());
      final DesignRuntime runtime = DesignRuntime.getRuntime();
      // The runtime's session manager is cast to DesignSession, so it must be one for this action
      // to start.
      final DesignSession xsession = (DesignSession) runtime.getSessionManager();

      Insets pad = DesignEnv.getInsets("table.padding");
      // Without a table.padding setting the padding is 0 top, 1 left, 0 bottom, 1 right.
      elem.setPadding(pad == null ? new Insets(0, 1, 0, 1) : pad);

      Integer val = DesignEnv.getInt("table.advance");
      // A missing table.advance setting falls back to 1.
      val = val == null ? Integer.valueOf(1) : val;
      elem.setTableAdvance(val.intValue());

      ActionListener okListener = new ActionListener() {
	    // ok handler
	    public void actionPerformed(ActionEvent e) {
	       try {
                  if(designview != null) {
                     // Metadata is populated before insertion so the inserted table already
                     // carries it.
                     xsession.populateMetaData(elem);
                     designview.insert(elem, designview.isSectionTarget());
	    	     designview.setChanged(true);
	    	     designview.refresh();
                  }

	    	  // Runs even when the view is null, so action states are refreshed whatever happened.
	    	  runtime.setEnabled();
	       }
	       catch(Exception ex) {
		  ReportLog.print(ex, ReportLog.ERROR);
		  GuiTool.showMessageDialog(frame, ex.toString());
	       }
	    }
	 };

      // The dialog receives the preconfigured element; nothing is inserted unless okListener runs.
      BindingDialog.show(frame, designview, runtime, elem, okListener);
   }

   /**
    * Test if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
