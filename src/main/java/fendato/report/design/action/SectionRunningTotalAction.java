package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with a running total in it.
 *
 */
public class SectionRunningTotalAction extends DesignAction {
   public SectionRunningTotalAction() {
	super("Running Total", "/fendato/report/design/images/total.gif", 'R');
	setDialog(true);
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return "popup.button.total";
   }

   public void actionPerformed(ActionEvent event) {
      // Always passes true, unlike RunningTotalAction, which asks the view whether a section is
      // the target.
      designview.insertRunningTotal(true);
   }

   public boolean isEnabled() {
      // Requires a selected section definition while the layout is not being edited.
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
