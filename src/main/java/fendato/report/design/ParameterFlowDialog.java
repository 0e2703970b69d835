/*
 * Modal dialog that edits a copy of a parameter sheet flow in a ParameterFlowPane. Any action from
 * the pane closes the dialog, and only an event whose ID is OK_ACTION is passed on to the single
 * registered listener.
 */
package fendato.report.design;

import fendato.report.ReportSheet;
import fendato.report.parameter.ParameterSheetFlow;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * ParameterFlowDialog, parameter sheet flow edit dialog.
 */
public class ParameterFlowDialog extends JDialog {
   /**
    * These values are compared with the pane's event IDs; any ID other than OK_ACTION just closes
    * the dialog.
    */
   public static int OK_ACTION = 1;
   public static int CANCEL_ACTION = 2;

   /**
    * Constructor.
    * @param frame the component's parent frame.
    * @param flow the parameter flow.
    * @param config the report sheet.
    */
   public ParameterFlowDialog(Frame frame, ParameterSheetFlow flow,
			      ReportSheet config)
   {
      super(frame, true);

     // edit a clone of the flow
     ParameterSheetFlow cloneFlow = flow == null ? null : (ParameterSheetFlow) flow.clone();
     // A null flow is passed on as null; otherwise the caller's flow stays unchanged and only the
     // pane holds the edited clone.
     ParameterFlowPane pane = new ParameterFlowPane(cloneFlow, config);
      setTitle(Catalog.getCatalog().getString("Parameter Flow"));
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(pane, BorderLayout.CENTER);
      pane.addActionListener( new ActionListener() {

         public void actionPerformed( ActionEvent e) {
            if (e.getID() == OK_ACTION) {
                // A fresh event carries the pane's source with the OK ID and no command string.
                fireActionEvent(new ActionEvent(e.getSource(), OK_ACTION, null));
            }
            dispose();
         }
      });
   }

   public void addActionListener(ActionListener listener) {
      // Each call replaces the previous listener, so only one is kept.
      this.listener = listener;
   }

    private void fireActionEvent(ActionEvent event) {
        listener.actionPerformed(event);
    }

    private ActionListener listener;
}
