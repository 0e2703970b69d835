/*
 * Fires an EditDateRangeEvent through the analyzer context whenever it runs. It is enabled only
 * when a current worksheet exists and that worksheet is not a preview pane.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditDateRangeEvent;

import java.awt.event.ActionEvent;

/**
 * Create a new date range.
 */
public class NewDateRangeAction extends AnalyzerAction
{
   public NewDateRangeAction(AnalyzerContext context) {
      super("New Date Range", "/fendato/report/design/composition/images/new-date-range.gif", ' ');
      this.context = context;
   }

   /**
    * Perform the action.
    */
   public void actionPerformed(ActionEvent evt) {
      // The event is created with no arguments, and actionPerformed itself checks neither the
      // worksheet nor the preview state.
      EditDateRangeEvent dvt = new EditDateRangeEvent();
      context.fireAssetEvent(dvt);
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      WSContext ws = context.getCurrentWSContext();
      // A missing worksheet or a preview pane disables the action.
      return ws != null && !ws.isPreviewPane();
   }

   private AnalyzerContext context = null;
}
