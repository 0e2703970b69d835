/*
 * Keeps table cells in a row-major array, with a parallel array of spans and counts of header rows
 * and columns. The column count is read from the first row, so all rows are expected to share its
 * length. Cells and spans are read and written by index, with no checks beyond the array bounds.
 */
package fendato.report.lens;

import fendato.report.TableLens;

import java.awt.Dimension;

/**
 * A table of values held in memory, with header rows and columns and cell spans.
 */
public class DefaultTableLens implements TableLens, java.io.Serializable, Cloneable {
   public DefaultTableLens() {
      this(0, 0);
   }

   public DefaultTableLens(int rows, int cols) {
      setData(new Object[rows][cols]);
   }

   public DefaultTableLens(Object[][] data) {
      setData(data);
   }

   public void setData(Object[][] data) {
      this.data = data;
      // Spans are sized from the data and reset to all null whenever the data is replaced. With no
      // rows, the span array has no columns either.
      this.spans = new Dimension[data.length][data.length == 0 ? 0 : data[0].length];
   }

   public int getRowCount() {
      return data.length;
   }

   public int getColCount() {
      // Zero rows gives zero columns, because there is no row 0 to measure.
      return data.length == 0 ? 0 : data[0].length;
   }

   public int getHeaderRowCount() {
      return hrows;
   }

   public void setHeaderRowCount(int n) {
      this.hrows = n;
   }

   public int getHeaderColCount() {
      return hcols;
   }

   public void setHeaderColCount(int n) {
      this.hcols = n;
   }

   public Object getObject(int r, int c) {
      return data[r][c];
   }

   public void setObject(int r, int c, Object val) {
      data[r][c] = val;
   }

   public Dimension getSpan(int r, int c) {
      // This is null unless setSpan has stored a value for the cell.
      return spans[r][c];
   }

   public void setSpan(int r, int c, Dimension span) {
      spans[r][c] = span;
   }

   public Object clone() {
      try {
         DefaultTableLens lens = (DefaultTableLens) super.clone();
         // The rows of cells and spans are copied one by one, so setting a cell in the clone
         // leaves this table unchanged. Cell values and Dimension objects are shared.
         lens.data = new Object[data.length][];
         lens.spans = new Dimension[spans.length][];

         for(int i = 0; i < data.length; i++) {
            lens.data[i] = data[i].clone();
            lens.spans[i] = spans[i].clone();
         }

         return lens;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   // the form the report templates keep their tables in (the model panes' print templates)
   private static final long serialVersionUID = 2406937758286227063L;
   private Object[][] data;
   private Dimension[][] spans;
   /**
    * By default the first row is a header.
    */
   private int hrows = 1;
   private int hcols = 0;
}
