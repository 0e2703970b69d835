package fendato.uql.util.gui;

import fendato.uql.XTableNode;
import fendato.uql.builder.PropertyPane;
import fendato.uql.util.XNodeTable;
import fendato.util.Catalog;
import fendato.util.GroupedThread;

import javax.swing.table.AbstractTableModel;

/**
 * XJTableNodeModel is an adapter class between the XNodeTable
 * and JTable. This model will retrieve the XTableNode in a separate
 * thread allow GUI to be shown before all the data can be retrieved.
 *
 */
public class XJTableNodeModel extends AbstractTableModel {
   /**
    * A background thread polls the table every 500 ms. A negative row count means loading is still
    * in progress, and its magnitude is the count so far.
    */
   public XJTableNodeModel(XTableNode node, PropertyPane pane) {
      cancelled = false;
      table = new XNodeTable(node);

      final XTableNode fnode = node;

      // read in each row. this will initialize column names in the background.
      new GroupedThread() {
         public void run() {
            int current = 0, rows = 0;

            while((rows = table.getRowCount()) < 0 && !cancelled) {
               pane.setStatus(Catalog.getCatalog().getString(
                  "designer.qb.loadingQueryResult", new Integer(-rows)));

               if(-rows - 2 > current) {
                  // Announces only the new rows, as getRowCount counts them. For example, current
                  // 10 and rows -27 (25 rows) fires (10, 24).
                  fireTableRowsInserted(current, -rows - 3);
               }

               current = Math.max(current, -rows - 2);

               try {
                  sleep(500);
               }
               catch(Exception ex) {
               }
            }
            
            // The node is closed whether loading finished or was cancelled.
            fnode.close();

            if(cancelled) {
               table.cancel();
            }
            
            fireTableRowsInserted(current, getRowCount() - 1);
            pane.setStatus(Catalog.getCatalog().getString(
               "designer.qb.fetchedRowNumber", new Integer(getRowCount())));
         }
      }.start();
   }

   public boolean isCompleted() {
      return table.getRowCount() >= 0;
   }

   public int getRowCount() {
      int rows = table.getRowCount();


      // A positive count includes the header row. A negative count is still loading. For example,
      // 11 gives 10 and -12 also gives 10.
      return rows > 0 ? rows - 1 : -rows - 2;
   }

   public int getColumnCount() {
      return table.getColCount();
   }

   public String getColumnName(int col) {
      table.moreRows(0); // load the column names.
      return (String) table.getObject(0, col);
   }

   public Object getValueAt(int row, int col) {
      // Row 0 holds the column names, so data rows are shifted by one.
      return table.getObject(row + 1, col);
   }

   public static void cancel() {
      cancelled = true;
   }

   private XNodeTable table;
   /**
    * The flag is static, so cancel() stops every loader. A new model resets it for all of them.
    */
   static boolean cancelled = false;
}
