package fendato.report.internal;

import fendato.report.TableLens;

/**
 * An element that shows a table of data: its base table is the data before any grouping or
 * summary of its binding.
 */
public interface NonScalar {
   public TableLens getBaseTable();
}
