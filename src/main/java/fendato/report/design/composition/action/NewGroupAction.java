/*
 * Fires an empty EditGroupingEvent through the analyzer context to start a new grouping. The
 * action is enabled only for a current worksheet that is not a preview pane.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditGroupingEvent;

import java.awt.event.ActionEvent;

public class NewGroupAction extends AnalyzerAction {
   public NewGroupAction(AnalyzerContext context) {
      super("New Grouping",
	    "/fendato/report/design/composition/images/new-named-group.gif",
	    'G');
      this.context = context;
   }

   public void actionPerformed(ActionEvent e) {
      EditGroupingEvent event = new EditGroupingEvent();
      context.fireAssetEvent(event);
   }

   /**
    * Test if this action enabled.
    */
   public boolean isEnabled() {
      // The null check must come first, because isPreviewPane is called on the returned context.
      WSContext wsc = context.getCurrentWSContext();
      return wsc != null && !wsc.isPreviewPane();
   }

   private AnalyzerContext context = null;
}
