package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.PreviewPageEvent;
import fendato.report.design.composition.WSPreviewTable;

import java.awt.event.ActionEvent;

/**
 * The action of displaying first page of the embedded table.
 */
public class FirstPageAction extends AnalyzerAction {
   /**
    * Construct a first page action.
    */
   public FirstPageAction(WSContext context, String name) {
      super("First Page", "/fendato/report/images/firstpage.gif", ' ');

      this.context = context;
      this.name = name;
   }

   /**
    * Perform the action.
    */
   public void actionPerformed(ActionEvent evt) {
      // Pages are zero-based. The event is fired before the table's own current page is set.
      context.fireAssetEvent(new PreviewPageEvent(name, 0));
      ((WSPreviewTable) context.getObject(name)).setCurrentPage(0);
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      // Disabled while already on page 0. The object must be a WSPreviewTable.
      return ((WSPreviewTable) context.getObject(name)).getCurrentPage() > 0;
   }

   private WSContext context = null;
   private String name = null;
}
