package fendato.report.composition.command;

import fendato.report.composition.WSContext;
import fendato.uql.util.XEmbeddedTable;
import fendato.util.ItemList;

/**
 * Hands a block of the rows of a table to its view: the rows from the start
 * row (1 for the first block, which also brings the columns), the total
 * row count and, for a preview, the number of pages.
 */
public class LoadTableDataCommand extends WorksheetCommand {
   public LoadTableDataCommand(String id, String name, int start,
                               XEmbeddedTable data, ItemList columns,
                               int count, int pages)
   {
      super(id);
      this.name = name;
      this.start = start;
      this.data = data;
      this.columns = columns;
      this.count = count;
      this.pages = pages;
   }

   public XEmbeddedTable getData() {
      return data;
   }

   public int getCount() {
      return count;
   }

   public int getPages() {
      return pages;
   }

   public void execute(WSContext context) {
      context.setTableDataCount(name, count);
      context.loadTableData(name, 0, start, 0, false, data, columns);

      if(pages > 0) {
         context.setPreviewTotalPage(name, pages);
      }
   }

   private String name;
   private int start;
   private XEmbeddedTable data;
   private ItemList columns;
   private int count;
   private int pages;
}
