/*
 * Lets the user bind a new section element through the binding dialog and inserts it only when the
 * dialog's OK listener runs. That listener inserts the element, records and combines undo steps,
 * generates the section's fields from the design environment properties, marks the view changed
 * and refreshes it. Any exception in those steps is logged and shown to the user in a message
 * dialog instead of being thrown.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.design.UndoMgr;
import fendato.report.design.binding.BindingDialog;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SectionUtil;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action to insert a section element through the binding dialog.
 */
public class SectionWizardAction extends ElementAction {
   /**
    * Create a section wizard action.
    */
   public SectionWizardAction() {
      super("Section Wizard",
		"/fendato/report/design/images/sectionwizard.gif", 'W');
      setDialog(true);
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.swiz";
   }

   /**
    * Create element.
    */
   @Override
   public ReportElement createElement() {
      // Returns a bare section element; actionPerformed builds its own instance and does not call
      // this.
      return new SectionElementDef(getReport());
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // A new element for each invocation; it is final so the OK listener can insert the same
      // object the dialog edited.
      final SectionElementDef elem = new SectionElementDef(getReport());
      final Frame frame = Common2D.findFrame((Component) e.getSource());
      final DesignRuntime runtime = DesignRuntime.getRuntime();
      final UndoMgr undoMgr = designview.getUndoMgr();

      ActionListener okListener = new ActionListener() {
	    // ok handler
	    public void actionPerformed(ActionEvent e) {
	       // Insert and undo recording run before generateFields, so the fields are generated on
	       // an element already placed in the view.
	       try {
        	  designview.insert(elem, false);
		  undoMgr.undoSection(elem);
		  undoMgr.undoN(2); // one for insert section and one for field
                  SectionUtil.generateFields(elem, DesignEnv.getProperties());
		  designview.setChanged(true);
		  designview.refresh();
		  runtime.setEnabled();
	       }
	       catch(Exception ex) {
		  ReportLog.print(ex, ReportLog.ERROR);
		  GuiTool.showMessageDialog(frame, ex.toString());
	       }
	    }
	 };

      
      // Nothing is inserted here; insertion happens only inside okListener.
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
