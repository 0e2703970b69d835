/*
 * Moves the named preview table forward one page. It fires a PreviewPageEvent for the next page
 * and then stores that page on the table. isEnabled allows this only while the current page is
 * before the last one.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.PreviewPageEvent;
import fendato.report.design.composition.WSPreviewTable;

import java.awt.event.ActionEvent;

/**
 * Go to next page of the preview table.
 */
public class NextPageAction extends AnalyzerAction {
   public NextPageAction(WSContext context, String name) {
      super("Next Page", "/fendato/report/images/nextpage.gif", ' ');
      this.context = context;
      this.name = name;
   }

   public void actionPerformed(ActionEvent e) {
      WSPreviewTable table = (WSPreviewTable) context.getObject(name);
      int page = table.getCurrentPage() + 1;

      context.fireAssetEvent(new PreviewPageEvent(name, page));
      table.setCurrentPage(page);
   }

   /**
    * Test if this action is enabled.
    */
   public boolean isEnabled() {
      WSPreviewTable table = (WSPreviewTable) context.getObject(name);
      // Pages are zero-based and run up to getMaxPage() - 1. With maxPage 3, pages 0 and 1 can
      // advance and page 2 cannot.
      return table.getCurrentPage() < table.getMaxPage() - 1;
   }

   private WSContext context = null;
   private String name = null;
}
