/*
 * Builds a row index array once, in the constructor, that orders the table's data rows by the sort
 * columns. Each read then maps its row through that array to the base table, so later changes to
 * the base rows are not re-sorted.
 */
package fendato.report.filter;

import fendato.report.TableLens;
import fendato.report.lens.AbstractTableLens;
import fendato.util.Tool;

/**
 * A table's rows sorted ascending on some columns; header rows stay on top.
 */
public class SortFilter extends AbstractTableLens {
   public SortFilter(TableLens table, int[] cols) {
      this.table = table;
      this.cols = cols;
      int hrows = table.getHeaderRowCount();
      int n = 0;

      // Rows are counted by probing moreRows, because the full count is needed before sorting.
      while(table.moreRows(n)) {
         n++;
      }

      Integer[] order = new Integer[n];

      for(int i = 0; i < n; i++) {
         order[i] = i;
      }

      // Only indexes hrows to n are sorted. The object sort is stable, so equal rows keep their
      // base order. Columns are compared in turn: with cols {2, 0}, rows that tie on column 2 are
      // ordered by column 0. An empty cols array leaves the order unchanged.
      java.util.Arrays.sort(order, hrows, n, (a, b) -> {
         for(int col : cols) {
            int rc = Tool.compare(table.getObject(a, col), table.getObject(b, col));

            if(rc != 0) {
               return rc;
            }
         }

         return 0;
      });
      rows = order;
   }

   /**
    * The columns the rows are sorted on.
    */
   public int[] getSortCols() {
      return cols;
   }

   public int getRowCount() {
      return rows.length;
   }

   public int getColCount() {
      return table.getColCount();
   }

   public int getHeaderRowCount() {
      return table.getHeaderRowCount();
   }

   public int getHeaderColCount() {
      return table.getHeaderColCount();
   }

   public Object getObject(int r, int c) {
      // Row r shows base row rows[r]; header rows map to themselves.
      return table.getObject(rows[r], c);
   }

   private TableLens table;
   private int[] cols;
   private Integer[] rows;
}
