/*
 * Fires a NewWorksheetEvent through the analyzer context. isEnabled returns true, so the action
 * does not depend on a current worksheet or on any selection.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.event.NewWorksheetEvent;

import java.awt.event.ActionEvent;

public class NewWorksheetAction extends AnalyzerAction {
   public NewWorksheetAction(AnalyzerContext context) {
      super("New WorkSheet", "/fendato/report/design/composition/images/new.gif",
	    ' ');
      this.context = context;
   }

   public void actionPerformed(ActionEvent e) {
      context.fireAssetEvent(new NewWorksheetEvent());
   }

   /**
    * Test if this action enabled.
    */
   public boolean isEnabled() {
      return true;
   }

   private AnalyzerContext context = null;
}
