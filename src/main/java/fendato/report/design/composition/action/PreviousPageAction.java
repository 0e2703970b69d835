/*
 * Moves the named preview table back one page. It fires a PreviewPageEvent for the lower page and
 * then sets that page on the table. The action is enabled only while the current page is above 0.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.PreviewPageEvent;
import fendato.report.design.composition.WSPreviewTable;

import java.awt.event.ActionEvent;

/**
 * Go to previous page of the preview table.
 */
public class PreviousPageAction extends AnalyzerAction {
   public PreviousPageAction(WSContext context, String name) {
      super("Previous Page", "/fendato/report/images/prevpage.gif", ' ');
      this.context = context;
      this.name = name;
   }

   public void actionPerformed(ActionEvent e) {
      WSPreviewTable table = (WSPreviewTable) context.getObject(name);
      // No lower bound is checked here; isEnabled guards it. For example, from page 1 the event
      // asks for page 0, and the action is then disabled.
      int page = table.getCurrentPage() - 1;

      // The event is fired before the table's own current page changes, the same order
      // NextPageAction uses.
      context.fireAssetEvent(new PreviewPageEvent(name, page));
      table.setCurrentPage(page);
   }

   /**
    * Test if this action is enabled.
    */
   public boolean isEnabled() {
      WSPreviewTable table = (WSPreviewTable) context.getObject(name);
      return table.getCurrentPage() > 0;
   }

   private WSContext context = null;
   private String name = null;
}
