/*
 * Shows a modal dialog around a condition pane for editing a ConditionList. A caller constructs
 * it, calls initLayout (which builds the pane), then feeds it with populate, validate,
 * setSourceInfo or setTypeNode before showing it. Pressing OK or Cancel sends an ActionEvent whose
 * ID is OK_ACTION or CANCEL_ACTION to every registered listener, then disposes the dialog. A
 * listener handling OK can read the result through getCondtionList.
 */
package fendato.report.design;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.composition.DateRangeProvider;
import fendato.report.composition.execution.ReportWorksheetProcessor;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionList;
import fendato.uql.XQuery;
import fendato.uql.XQueryRepository;
import fendato.uql.asset.WorksheetProcessor;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XSourceInfo;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * ConditionDialog, that provide dialog to select or check conditions
 * for ColumnSelection.
 *
 */
public class ConditionDialog extends JDialog {
   /**
    * Create a condition dialog
    */
   public ConditionDialog (Frame frame) {
      // Delegates with hideField false, no report and the normal condition pane.
      this(frame, false, null);
   }

   /**
    * Create a condition dialog
    */
   public ConditionDialog (Frame frame, boolean hideField, ReportSheet report) {
      this(frame, hideField, report, NORMAL_CONDITION_PANE);
   }

   /**
    * Create a condition dialog
    */
   public ConditionDialog (Frame frame, boolean hideField, ReportSheet report,
                           int type)
   {
      // The true flag makes the dialog modal. The pane is not built here, so initLayout must run
      // before any method that touches cndpane.
      super(frame,true);
      this.setTitle(Catalog.getCatalog().getString("Conditions"));
      this.hideField = hideField;
      this.report = report;
      this.paneType = type;
   }

   /**
    * Initialize layout
    */
   public void initLayout(){
      JPanel tmppane = new JPanel();
      tmppane.setLayout(new BorderLayout());

      // Assigns cndpane, which the lines below and every pane-delegating method rely on.
      createConditionPane();
      cndpane.setEnabled(true);
      tmppane.add(cndpane, BorderLayout.CENTER);

      JPanel cmdpane = new CommandPanel();
      okb = new JButton(Catalog.getCatalog().getString("OK"));
      cancelb = new JButton(Catalog.getCatalog().getString("Cancel"));

      cmdpane.add(okb);
      cmdpane.add(cancelb);
      tmppane.add(cmdpane, BorderLayout.SOUTH);

      setContentPane(tmppane);
      // Pressing Enter triggers OK, so it passes through the same unsaved-changes check.
      getRootPane().setDefaultButton(okb);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      okb.addActionListener(oklistener);
      cancelb.addActionListener(cancellistener);
   }

   //populate into dialog
   public void populate(ConditionList list) {
      // cndpane is null until initLayout runs, so calling this earlier throws a
      // NullPointerException.
      cndpane.populate(list);
   }

   //get condition list
   public ConditionList getCondtionList() {
      return cndpane.getConditionList();
   }

   public void validate(ColumnSelection columns) {
      cndpane.validate(columns);
   }

   public void setSourceInfo(XSourceInfo source) {
      cndpane.setSourceInfo(source);
   }

   public XSourceInfo getSourceInfo() {
      // The only accessor that tolerates a pane not yet built; it returns null in that case.
      return cndpane == null ? null : cndpane.getSourceInfo();
   }

   public void setTypeNode(XTypeNode type) {
      cndpane.setTypeNode(type);
   }

   /**
    * Create condition pane.
    */
   protected void createConditionPane() {
      // Copied into a final local so the anonymous pane subclasses below can capture it.
      final ReportSheet currentReport = report;

      // Any pane type other than PSF_CONDITION_PANE, including an unknown value, gets the normal
      // pane.
      if(paneType == PSF_CONDITION_PANE) {
	 cndpane = new PSFConditionPane() {
	       protected DateRangeProvider getDateRangeProvider() {
		  return super.getDateRangeProvider(currentReport);
	       }
	    };
      }
      else {
	 cndpane = new ConditionPane(hideField, true) {
	       protected XQuery getLocalQuery(String name) {
		  // With no report, local query lookups yield null instead of failing.
		  return currentReport == null ? null :
		     currentReport.getQuery(name);
	       }

	       protected DateRangeProvider getDateRangeProvider() {
		  return super.getDateRangeProvider(currentReport);
	       }

	       protected WorksheetProcessor getWorksheetProcessor() {
		  return new ReportWorksheetProcessor(currentReport);
	       }

	       protected XQueryRepository getLocalQueryRepository() {
		  return currentReport;
	       }
	    };
      }
   }

   //add action listener
   public void addActionListener(ActionListener l) {
      listeners.add(l);
   }

   //on fire action event, call actionPerformed method from listeners
   private void fireActionEvent ( ActionEvent evt) {
      // If one listener throws, the remaining listeners are skipped and the exception is only
      // logged. The caller still disposes the dialog afterwards.
      try {
   	 for (int i=0; i < listeners.size(); i++) {
	    ActionListener listener = (ActionListener)listeners.get(i);
	    listener.actionPerformed(evt);
   	 }
      }
      catch( Exception ex ) {
   	 ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * On cancel, close the dialog.
    */
   private void cancel() {
      // Listeners run before dispose, so they can still read the pane's condition list.
      fireActionEvent(new ActionEvent(this, CANCEL_ACTION, null));
      this.dispose();
   }

   /**
    * On OK.
    */
   private void ok() {
      fireActionEvent(new ActionEvent(this, OK_ACTION, null));
      this.dispose();
   }

   //ok button listener
   private ActionListener oklistener = new ActionListener() {
      public void actionPerformed(ActionEvent evt){
         // With unsaved pane edits, the user is asked whether to save. Yes saves and closes only
         // if the save succeeds. No closes without saving. Cancel, or closing the prompt, leaves
         // the dialog open.
         if(cndpane.isChanged()) {
	    int result = GuiTool.showConfirmDialog(
	       ConditionDialog.this,
               Catalog.getCatalog().getString(
                  "designer.common.design.saveChangesOnCondition"),
               Catalog.getCatalog().getString("Confirm"),
	       JOptionPane.YES_NO_CANCEL_OPTION);

	    if(result == JOptionPane.YES_OPTION) {
	       if(!cndpane.saveConditionChange()) {
		  return;
	       }
	    }
	    else if(result != JOptionPane.NO_OPTION) {
	       return;
	    }
         }

	 ok();
      }
   };

   //cancel button listener
   private ActionListener cancellistener = new ActionListener() {
      public void actionPerformed(ActionEvent evt){
         cancel();
      }
   };

   /**
    * These IDs are sent as the ActionEvent ID, so listeners tell OK from Cancel by comparing
    * against them.
    */
   public static int OK_ACTION = 1;
   public static int CANCEL_ACTION = 2;
   public static int NORMAL_CONDITION_PANE = 1;
   public static int PSF_CONDITION_PANE = 2;

   private boolean hideField;
   private ReportSheet report;
   private int paneType;
   protected ConditionPane cndpane = null;
   private JButton okb = null;
   private JButton cancelb = null;
   private List listeners = new ArrayList();
}
