/*
 * Stores table rows that arrive in blocks, each keyed by its first row in an ordered map. When a
 * row no block covers is read, it asks the worksheet context for the block of 100 rows holding
 * that row. setData inserts a block at its sorted position and grows the row count, and getValueAt
 * serves each row from the block with the largest starting row not above it. Listeners get an
 * ActionEvent whose id is the current row count after each setData or setCount.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.LoadTableDataEvent;
import fendato.uql.util.XEmbeddedTable;
import fendato.util.OrderedMap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The TableModel for the AssetTable.
 *
 */
public class AssetTableModel {
   /**
    * Create an asset table model.
    */
   public AssetTableModel(WSContext context, String name, int mode) {
      this.context = context;
      map = new OrderedMap();
      count = 0;
      completed = false;
      this.name = name;
      this.mode = mode;
      loaded = new ArrayList();
   }

   /**
    * Get the row count.
    */
   public synchronized int getRowCount() {
      return count;
   }

   /**
    * Get the column count.
    */
   public synchronized int getColumnCount() {
      XEmbeddedTable data = getFirstData();
      return data == null ? 0 : data.getColCount();
   }

   private XEmbeddedTable getFirstData() {
      if(map.size() == 0) {
         return null;
      }

      return (XEmbeddedTable) map.getValue(0);
   }

   /**
    * Get the value at position.
    */
   public synchronized String getValueAt(int row, int col) {
       if(row >= 0 && row < count) {
          Object[] indices = map.keySet().toArray();
          Object[] values = map.values().toArray();
          // Binary search relies on the keys staying sorted, which setData keeps by inserting at
          // the insertion point.
          int idx = Arrays.binarySearch(indices, new Integer(row));

          if(idx < 0) {
             // A miss is turned into the preceding block. For example, with keys 0, 100 and 200
             // and row 150, the search returns -3, giving idx 1 and the block starting at 100. A
             // row below every key gives -1, so there is no block.
             idx = -idx - 2;
          }

          int index = idx >= 0 && idx < indices.length ?
             ((Integer) indices[idx]).intValue() : -1;
          XEmbeddedTable data = (idx >= 0 && idx < indices.length) ?
             (XEmbeddedTable) values[idx] : null;

          // A row past the end of the chosen block is treated as not loaded.
          if(data != null && (row - index < 0 || row - index >= data.getRowCount())) {
             index = -1;
             data = null;
          }

          // Only rows above 0 trigger a request, and only once some block has arrived.
          if(data == null && row > 0 && indices.length > 0) {
             // request the block of rows containing this row if not yet requested
             int stridx = row - (row % 100);
             boolean found = false;

             for(int i = 0; i < loaded.size(); i++) {
                if(stridx == ((Integer) loaded.get(i)).intValue()) {
                   found = true;
                   break;
                }
             }

             if(!found) {
                // Recorded before firing, so each block is requested at most once, even if it
                // never arrives.
                loaded.add(new Integer(stridx));

                // The request starts at stridx plus one, for example 201 for row 250, and asks for
                // 100 rows.
                LoadTableDataEvent event = new LoadTableDataEvent(name, mode,
                   stridx + 1, 100);
                event.setID(context.getID());
                context.fireAssetEvent(event);
             }
          }

          if(data != null && col >= 0 && col < data.getColCount()) {
             return (String) data.getObject(row - index, col);
          }

          // Rows not yet loaded, and out-of-range columns, read as an empty string.
          return "";
       }

       return "";
   }

   /**
    * Get the data class type for column i.
    */
   public synchronized Class getColType(int i) {
      return ((XEmbeddedTable) map.getValue(0)).getColType(i);
   }

   /**
    * Check if the table data has all merged.
    */
   public synchronized boolean isCompleted() {
      return completed;
   }

   /**
    * Add data into this model.
    */
   public synchronized void setData(XEmbeddedTable data, int idx, int size, boolean completed) {
      this.completed = completed;
      Object[] indices = map.keySet().toArray();
      // A block whose start is already present is ignored, though the completed flag above is
      // still updated.
      int pos = Arrays.binarySearch(indices, new Integer(idx));

      if(pos >= 0) {
         return;
      }

      pos = -pos - 1;
      // insert at the sorted position
      map.put(pos, new Integer(idx), data);
      // The count only grows. For example, a block at 200 of size 100 raises a count of 150 to
      // 300.
      count = Math.max(idx + size, count);
      fireActionEvent("setData");
   }

   /**
    * Set the row count.
    */
   public synchronized void setCount(int count) {
      // A smaller count is ignored, so the row count never shrinks.
      this.count = Math.max(count, this.count);
      fireActionEvent("setCount");
   }

   /**
    * Add an action listener.
    */
   public void addActionListener(ActionListener listener) {
      listeners.add(listener);
   }

   /**
    * Remove an action listener.
    */
   public void removeActionListener(ActionListener listener) {
      listeners.remove(listener);
   }

   /**
    * Fire an action event.
    */
   private void fireActionEvent(String cmd) {
      Iterator iterator = listeners.iterator();
      // The event id carries the current row count.
      ActionEvent evt = new ActionEvent(this, count, cmd);

      while(iterator.hasNext()) {
         ((ActionListener) iterator.next()).actionPerformed(evt);
      }
   }

   private Set listeners = new HashSet();
   private OrderedMap map;
   private int count;
   private boolean completed;
   private String name;
   private int mode;
   /**
    * Block start rows already requested from the context.
    */
   private ArrayList loaded;
   private WSContext context;
}
