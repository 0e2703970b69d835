/*
 * Fires a LayoutEvent through the analyzer context for the current worksheet. Both isEnabled and
 * actionPerformed require that a worksheet exists and that it is not a preview pane.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.LayoutEvent;

import java.awt.event.ActionEvent;

/**
 * Layout the tables of the current worksheet.
 */

public class LayoutAction extends AnalyzerAction {
   public LayoutAction(AnalyzerContext context) {
      super("Layout", "/fendato/report/design/composition/images/layout.gif", 'L');
      this.context = context;
   }

   /**
    * Perform the action.
    */
   public void actionPerformed(ActionEvent evt) {
      WSContext ws = context.getCurrentWSContext();

      // The same guard as isEnabled is repeated here, so an invocation while no worksheet is open,
      // or while in preview, fires nothing.
      if(ws == null || ws.isPreviewPane()) {
         return;
      }

      // The event carries no arguments, and the analyzer context is what delivers it.
      LayoutEvent levt = new LayoutEvent();
      context.fireAssetEvent(levt);
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      WSContext ws = context.getCurrentWSContext();
      return ws != null && !ws.isPreviewPane();
   }

   private AnalyzerContext context = null;
}
