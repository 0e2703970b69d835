package fendato.report.composition.command;

import fendato.report.composition.WSContext;
import fendato.uql.util.XEmbeddedTable;
import fendato.util.ItemList;

/**
 * Hands a block of the rows of a table to its view: the rows from the start
 * row to the end row (1-based; the first block also brings the column
 * infos), the total row count and, for a preview, the number of pages.
 */
public class LoadTableDataCommand extends WorksheetCommand {
   public LoadTableDataCommand(String id, String name, int start, int end,
                               XEmbeddedTable data, ItemList columns,
                               int count, int pages)
   {
      super(id);
      this.name = name;
      this.start = start;
      this.end = end;
      this.data = data;
      this.columns = columns;
      this.count = count;
      this.pages = pages;
   }

   public XEmbeddedTable getData() {
      return data;
   }

   public ItemList getColumns() {
      return columns;
   }

   public int getCount() {
      return count;
   }

   public int getPages() {
      return pages;
   }

   public void execute(WSContext context) {
      context.setTableDataCount(name, count);
      context.loadTableData(name, data.getColCount(), start, end, false,
         data, columns);

      if(pages > 0) {
         context.setPreviewTotalPage(name, pages);
      }
   }

   private String name;
   private int start;
   private int end;
   private XEmbeddedTable data;
   private ItemList columns;
   private int count;
   private int pages;
}
