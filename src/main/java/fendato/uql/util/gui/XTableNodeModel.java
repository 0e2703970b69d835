package fendato.uql.util.gui;

import fendato.grid.model.AbstractGridModel;
import fendato.uql.XTableNode;
import fendato.uql.builder.PropertyPane;
import fendato.uql.util.XNodeTable;
import fendato.util.Catalog;

/**
 * Data model for table node.
 */
public class XTableNodeModel extends AbstractGridModel {
   /**
    * Create an instance of XTableNodeModel.
    * @param table the specified database table.
    */
   public XTableNodeModel(XTableNode table, PropertyPane qb) {
      // Clears the shared cancel flag so an earlier cancel does not stop this load.
      XJTableNodeModel.cancelled = false;
      this.table = new XNodeTable(table);

      // table thread not finished completely after method fetch is called,
      // so we need wait
      int rcnt;

      // A negative count means the fetch is still running, and its magnitude is the rows read so
      // far, shown as progress every 500 ms.
      while((rcnt = this.table.getRowCount()) < 0) {
    	 if(XJTableNodeModel.cancelled) {
    	    break;
    	 }

    	 qb.setStatus(Catalog.getCatalog().getString("designer.qb.loadingQueryResult",
				new Integer(-rcnt)));

         try {
            Thread.sleep(500);
         }
         catch(Exception ex) {
         }
      }

      // On cancel the table is stopped and keeps the rows it has.
      if(XJTableNodeModel.cancelled) {
    	  this.table.cancel();
      }

      qb.setStatus(Catalog.getCatalog().getString(
    		 "designer.qb.fetchedRowNumber", new Integer(getRowCount())));
   }

   /**
    * Get the number of rows.
    * @return number of rows.
    */
   @Override
   public int getRowCount() {
	  // the first row holds the column headers, so
	  // subtract 1
      return Math.abs(table.getRowCount()) - 1;
   }

   /**
    * Get the number of columns.
    * @return number of columns.
    */
   @Override
   public int getColCount() {
      return table.getColCount();
   }

   /**
    * Get column header.
    * @param c column index.
    * @return column header for the specified column.
    */
   @Override
   protected Object getColHeader(int r, int c) {
      return (String) table.getObject(0, c);
   }

   /**
    * Get the value of the specified cell.
    * @param row row index.
    * @param col column index.
    * @return the value of the specified cell.
    */
   @Override
   public Object getValue(int row, int col) {
      // Row 0 holds the headers, so data rows are shifted by one.
      return table.getObject(row + 1, col);
   }

   /**
    * Determine if table is fetched completely.
    */
   public boolean isCompleted() {
      return table.getRowCount() >= 0;
   }

   private XNodeTable table;
}
