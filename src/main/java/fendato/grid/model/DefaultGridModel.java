/*
 * Holds the cells in one list of row lists, with the header rows first and the header columns at
 * the front of each row. A cell (row, col) therefore lies at data[hrows + row][hcols + col], and
 * negative indices reach the headers. Every change of size or value notifies the listeners.
 */
package fendato.grid.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A grid model that keeps its cells, header rows and header columns; each change tells the
 * listeners.
 */
public class DefaultGridModel extends AbstractGridModel {
   public DefaultGridModel(int rows, int cols) {
      // Rows are made first with width hcols + cols, where cols is still 0, and setColCount then
      // widens each of them.
      setRowCount(rows);
      setColCount(cols);
   }

   public int getRowCount() {
      return rows;
   }

   public int getColCount() {
      return cols;
   }

   public int getHeaderRowCount() {
      return hrows;
   }

   public int getHeaderColCount() {
      return hcols;
   }

   public void setHeaderRowCount(int count) {
      for(; hrows < count; hrows++) {
         // New header rows go in at index 0, farthest from the cells: with hrows going from 1 to
         // 2, the old header stays at data index hrows - 1, still row -1, and the new one becomes
         // row -2. Removing also takes from index 0.
         data.add(0, newRow());
      }

      for(; hrows > count; hrows--) {
         data.remove(0);
      }

      fireGridModelChanged();
   }

   public void setHeaderColCount(int count) {
      for(List<Object> row : data) {
         for(int i = hcols; i < count; i++) {
            row.add(0, null);
         }

         for(int i = count; i < hcols; i++) {
            row.remove(0);
         }
      }

      // Set only after the loops, which use the old count as their bound.
      hcols = count;
      fireGridModelChanged();
   }

   public void setRowCount(int count) {
      for(; rows < count; rows++) {
         data.add(newRow());
      }

      for(; rows > count; rows--) {
         data.remove(data.size() - 1);
      }

      fireGridModelChanged();
   }

   public void setColCount(int count) {
      if(count > cols) {
         insertCol(cols, count - cols);
      }
      else if(count < cols) {
         removeCol(count, cols - count);
      }
   }

   /**
    * Insert empty columns before a column.
    */
   public void insertCol(int col, int count) {
      for(List<Object> row : data) {
         // Offset by hcols because header columns come first: with hcols 1, insertCol(2, 3) puts
         // three nulls at list index 3.
         row.addAll(hcols + col, Collections.nCopies(count, null));
      }

      cols += count;
      fireGridModelChanged();
   }

   public void removeCol(int col, int count) {
      for(List<Object> row : data) {
         row.subList(hcols + col, hcols + col + count).clear();
      }

      cols -= count;
      fireGridModelChanged();
   }

   public Object getValue(int row, int col) {
      // Row -1 with hrows 2 reads data index 1, the header row next to the cells.
      return data.get(hrows + row).get(hcols + col);
   }

   protected Object getColHeader(int row, int col) {
      return getValue(row, col);
   }

   public void setObject(int row, int col, Object value) {
      data.get(hrows + row).set(hcols + col, value);
      fireGridModelChanged();
   }

   private List<Object> newRow() {
      return new ArrayList<>(Collections.nCopies(hcols + cols, null));
   }

   private final List<List<Object>> data = new ArrayList<>();
   private int rows, cols, hrows, hcols;
}
