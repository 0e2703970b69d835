package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.PreviewPageEvent;
import fendato.report.design.composition.WSPreviewTable;

import java.awt.event.ActionEvent;

/**
 * The action of displaying last page of the embedded table.
 */
public class LastPageAction extends AnalyzerAction {
   /**
    * Construct a last page action.
    */
   public LastPageAction(WSContext context, String name) {
      super("Last Page", "/fendato/report/images/lastpage.gif", ' ');

      this.context = context;
      this.name = name;
   }

   /**
    * Perform the action.
    */
   public void actionPerformed(ActionEvent evt) {
      // getMaxPage is a page count. With 5 pages the last index is 4.
      WSPreviewTable etable = (WSPreviewTable) context.getObject(name);
      int max = etable.getMaxPage();
      context.fireAssetEvent(new PreviewPageEvent(name, max - 1));
      etable.setCurrentPage(max - 1);
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      WSPreviewTable etable = (WSPreviewTable) context.getObject(name);
      // Disabled on the last page. A count of 0 also disables it, since no index is below -1.
      return etable.getCurrentPage() < etable.getMaxPage() - 1;
   }

   private WSContext context = null;
   private String name = null;
}
