/*
 * Fires a ResetVariablesEvent through the analyzer context for the Enter Parameters command. The
 * action is enabled only when a current worksheet exists and it is not a preview pane.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.ResetVariablesEvent;

import java.awt.event.ActionEvent;

public class ResetVariablesAction extends AnalyzerAction {
   public ResetVariablesAction(AnalyzerContext context) {
      super("Enter Parameters",
	    "/fendato/report/design/composition/images/reset-variable.gif",
	    ' ');
      this.context = context;
   }

   public void actionPerformed(ActionEvent e) {
      ResetVariablesEvent event = new ResetVariablesEvent();
      context.fireAssetEvent(event);
   }

   /**
    * Test if this action enabled.
    */
   public boolean isEnabled() {
      WSContext wsc = context.getCurrentWSContext();
      // The null check runs first, since isPreviewPane is called on the returned worksheet
      // context.
      return wsc != null && !wsc.isPreviewPane();
   }

   private AnalyzerContext context = null;
}
