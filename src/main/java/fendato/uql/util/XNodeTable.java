package fendato.uql.util;

import fendato.uql.XLog;
import fendato.uql.XTableNode;
import java.util.*;

/**
 * The rows of a table node as a table, read in the background: row 0 holds the column names.
 * While rows are still read, the row count is negative (its size is the count so far).
 */
public class XNodeTable {
   public XNodeTable(XTableNode node) {
      this.node = node;
      String[] header = new String[node.getColCount()];

      for(int i = 0; i < header.length; i++) {
         header[i] = node.getName(i);
      }

      rows.add(header);
      Thread loader = new Thread(this::load, "XNodeTable");
      loader.setDaemon(true);
      loader.start();
   }

   private void load() {
      try {
         while(!cancelled && node.next()) {
            Object[] row = new Object[node.getColCount()];

            for(int i = 0; i < row.length; i++) {
               row[i] = node.getObject(i);
            }

            synchronized(this) {
               rows.add(row);
               notifyAll();
            }
         }
      }
      catch(Exception ex) {
         XLog.print(ex);
      }
      finally {
         synchronized(this) {
            done = true;
            notifyAll();
         }
      }
   }

   /**
    * The rows read (the header row counted): negative while still reading.
    */
   public synchronized int getRowCount() {
      return done ? rows.size() : -rows.size();
   }

   public int getColCount() {
      return node.getColCount();
   }

   public synchronized Object getObject(int row, int col) {
      return row < rows.size() ? rows.get(row)[col] : null;
   }

   /**
    * Wait until the rows up to the row (0 for the header) are read, or all are.
    */
   public synchronized void moreRows(int row) {
      while(!done && rows.size() <= row) {
         try {
            wait(200);
         }
         catch(InterruptedException ex) {
            return;
         }
      }
   }

   /**
    * Stop reading; the rows read so far stay.
    */
   public void cancel() {
      cancelled = true;
   }

   private final XTableNode node;
   private final List<Object[]> rows = new ArrayList<>();
   private volatile boolean cancelled;
   private boolean done;
}
