package fendato.report.filter;

import fendato.report.TableLens;

/**
 * A table's rows sorted ascending on some columns.
 */
public class DefaultSortedTable extends SortFilter {
   public DefaultSortedTable(TableLens table, int[] cols) {
      super(table, cols);
   }
}
