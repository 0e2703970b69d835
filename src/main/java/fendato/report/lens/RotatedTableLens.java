/*
 * Wraps a table and swaps rows with columns on every call, holding no data of its own, so changes
 * to the wrapped table show at once.
 */
package fendato.report.lens;

import fendato.report.TableLens;

import java.awt.Dimension;

/**
 * A table turned on its side: the rows of the table it wraps are its columns.
 */
public class RotatedTableLens implements TableLens {
   public RotatedTableLens(TableLens table) {
      this.table = table;
   }

   public int getRowCount() {
      return table.getColCount();
   }

   public int getColCount() {
      return table.getRowCount();
   }

   public int getHeaderRowCount() {
      return table.getHeaderColCount();
   }

   public int getHeaderColCount() {
      return table.getHeaderRowCount();
   }

   public Object getObject(int r, int c) {
      return table.getObject(c, r);
   }

   public Dimension getSpan(int r, int c) {
      Dimension span = table.getSpan(c, r);
      // A span 2 columns wide and 3 rows high becomes 3 wide and 2 high, returned as a new
      // Dimension.
      return span == null ? null : new Dimension(span.height, span.width);
   }

   private TableLens table;
}
