package fendato.report.internal;

import fendato.report.TableLens;

/**
 * An element whose data is a table that may be typed in (embedded data).
 */
public interface Tabular {
   public TableLens getTable();

   public void setTable(TableLens table);
}
