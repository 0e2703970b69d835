/*
 * Moves the view's current element back to a lower tab stop and records its prior state for undo;
 * enabled only outside layout editing for a positive indent.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.ReportLog;

import java.awt.event.ActionEvent;

/**
 * Decrease the indent of the current element to the previous tab stop.
 */
public class LeftIndentAction extends DesignAction
{
   public LeftIndentAction()
   {
      super("Decrease Indent", "/fendato/report/design/images/lshift.gif", ' ');
   }

   public String getHelpID() {
      return "popup.button.lshift";
   }

    /**
     * Perform the action on the source.
     */
   public void actionPerformed(ActionEvent e)
   {
      ReportElement sel = designview.getCurrent();

      if(sel != null) {
	 double d = sel.getIndent();
	 double n = 0;
	 double tabStops[] = getReport().getCurrentTabStops();

	 // Scanning from the last stop, the first stop strictly below the indent wins: stops 0.5, 1.0,
	 // 1.5 with indent 1.2 give 1.0; with no lower stop n stays 0.
	 for(int i = tabStops.length - 1; i >= 0; i--) {
	    if (d > tabStops[i]) {
	       n = tabStops[i];
	       break;
	    }
	 }

	 if(n == d)
	    n = 0;

	 ReportElement sel2 = null;

	 try {
	    // Snapshot taken before the change so undo can restore it; if cloning fails the indent
	    // still changes but no undo entry is made.
	    sel2 = (ReportElement) sel.clone();
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex, ReportLog.ERROR);
	 }

	 sel.setIndent(n);

	 if(sel2 != null) {
	    designview.getUndoMgr().undoProperty(sel2, sel,
						 designview.getTarget());
	 }

	 designview.reprint(sel);
      }
   }

   /**
    * Check if the component is enabled.
    */
   public boolean isEnabled() {
      if(designview != null && !designview.isEditLayout()) {
	 ReportElement sel = designview.getCurrent();
	 if(sel != null)
	    return sel.getIndent() > 0;
      }

      return false;
   }
}
