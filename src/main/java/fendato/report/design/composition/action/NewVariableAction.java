/*
 * Fires an empty EditVariableEvent through the analyzer context to start a new variable. The
 * action is enabled only when a current worksheet exists and is not a preview pane.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditVariableEvent;

import java.awt.event.ActionEvent;

public class NewVariableAction extends AnalyzerAction {
   public NewVariableAction(AnalyzerContext context) {
      super("New Variable",
	    "/fendato/report/design/composition/images/new-variable.gif",
	    ' ');
      this.context = context;
   }

   public void actionPerformed(ActionEvent e) {
      EditVariableEvent event = new EditVariableEvent();
      context.fireAssetEvent(event);
   }

   /**
    * Test if this action enabled.
    */
   public boolean isEnabled() {
      // A null worksheet context disables the action before isPreviewPane would be called on it.
      WSContext wsc = context.getCurrentWSContext();
      return wsc != null && !wsc.isPreviewPane();
   }

   private AnalyzerContext context = null;
}
