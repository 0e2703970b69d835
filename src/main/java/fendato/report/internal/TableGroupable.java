package fendato.report.internal;

import fendato.report.TableLens;

/**
 * A groupable element that shows its data as a table.
 */
public interface TableGroupable extends Groupable, Tabular {
   public TableLens getTable();

   public void setTable(TableLens table);
}
