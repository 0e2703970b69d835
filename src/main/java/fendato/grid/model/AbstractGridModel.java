package fendato.grid.model;

import fendato.grid.event.GridModelEvent;
import fendato.grid.event.GridModelListener;
import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a grid: rows and columns from 0, header rows and header columns at negative
 * indices (-1 is the header next to the cells).
 */
public abstract class AbstractGridModel {
   public abstract int getRowCount();

   public abstract int getColCount();

   /**
    * The value of a cell.
    */
   public abstract Object getValue(int row, int col);

   /**
    * The value of a header row's cell (row below 0).
    */
   protected Object getColHeader(int row, int col) {
      return null;
   }

   /**
    * The value of a cell, a header's included.
    */
   public Object getObject(int row, int col) {
      return row < 0 ? getColHeader(row, col) : getValue(row, col);
   }

   /**
    * Set the value of a cell; a read-only model ignores it.
    */
   public void setObject(int row, int col, Object value) {
   }

   public int getHeaderRowCount() {
      return 1;
   }

   public int getHeaderColCount() {
      return 0;
   }

   public void addGridModelListener(GridModelListener l) {
      listeners.add(l);
   }

   public void removeGridModelListener(GridModelListener l) {
      listeners.remove(l);
   }

   /**
    * Tell the listeners that the model changed.
    */
   protected void fireGridModelChanged() {
      GridModelEvent evt = new GridModelEvent(this);

      for(GridModelListener l : new ArrayList<>(listeners)) {
         l.valueChanged(evt);
      }
   }

   private final List<GridModelListener> listeners = new ArrayList<>();
}
