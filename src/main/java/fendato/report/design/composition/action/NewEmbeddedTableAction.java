/*
 * Switches the analyzer context's cursor to match the action's selected state. The action is
 * enabled only when a current worksheet context exists and it is not a preview pane.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

/**
 * Toggle the cursor used for placing a new embedded table.
 */
public class NewEmbeddedTableAction extends AnalyzerAction {
   public NewEmbeddedTableAction(AnalyzerContext context) {
      super("New Embedded Table",
	    "/fendato/report/design/composition/images/new-embedded-table.gif",
	    ' ');
      this.context = context;
   }

   public void actionPerformed(ActionEvent e) {
      // The selected state decides the cursor: crosshair while selected, and the default cursor
      // once deselected.
      if(isSelected()) {
	  context.setCursor0(new Cursor(Cursor.CROSSHAIR_CURSOR));
      }
      else {
	  context.setCursor0(new Cursor(Cursor.DEFAULT_CURSOR));
      }
   }

   /**
    * Test if this action enabled.
    */
   public boolean isEnabled() {
      WSContext wsc = context.getCurrentWSContext();
      return wsc != null && !wsc.isPreviewPane();
   }

   private AnalyzerContext context = null;
}
