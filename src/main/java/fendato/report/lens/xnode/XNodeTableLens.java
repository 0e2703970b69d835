package fendato.report.lens.xnode;

import fendato.report.TableLens;
import fendato.uql.XTableNode;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * The table of a query result: its column names as the header row, then its rows. The rows are
 * fetched from the result as they are asked for; while a fetch is under way the row count is
 * the negative of the rows fetched so far.
 */
public class XNodeTableLens implements TableLens {
   public XNodeTableLens(XTableNode node) {
      this.node = node;
   }

   /**
    * Fetch every row of the result.
    */
   public synchronized void fetchAll() {
      if(done) {
         return;
      }

      fetching = true;

      try {
         while(node.next()) {
            Object[] row = new Object[node.getColCount()];

            for(int c = 0; c < row.length; c++) {
               row[c] = node.getObject(c);
            }

            rows.add(row);
         }
      }
      catch(Exception ex) {
         fendato.report.ReportLog.print(ex);
      }
      finally {
         node.close();
         done = true;
         fetching = false;
      }
   }

   public int getRowCount() {
      if(fetching) {
         return -rows.size();
      }

      fetchAll();
      return rows.size() + 1;
   }

   public int getColCount() {
      return node.getColCount();
   }

   public int getHeaderRowCount() {
      return 1;
   }

   public int getHeaderColCount() {
      return 0;
   }

   public Object getObject(int r, int c) {
      if(r == 0) {
         return node.getName(c);
      }

      fetchAll();
      return ((Object[]) rows.get(r - 1))[c];
   }

   public Dimension getSpan(int r, int c) {
      return null;
   }

   private XTableNode node;
   private List rows = new ArrayList();
   private volatile boolean fetching = false;
   private boolean done = false;
}
