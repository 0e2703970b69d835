package fendato.report.filter;

import fendato.report.TableLens;

/**
 * A crosstab of a table: rows and columns grouped by header fields, cells summarized. Its
 * headers are the fields of the row and column headers.
 */
public interface CrossTabFilter extends TableLens {
   public Object[] getHeaders();
}
