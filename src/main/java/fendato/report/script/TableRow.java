/*
 * Exposes one row of a TableLens to scripts. A property name is matched against the header row
 * (row 0) to find a column, and a number reads a column directly.
 */
package fendato.report.script;

import fendato.report.TableLens;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Scriptable;

/**
 * A row of a table for scripts: field['name'] (or field[index]) is the value of the column of
 * that header in the row.
 */
public class TableRow extends ScriptableObject {
   public TableRow(TableLens table, int row) {
      this.table = table;
      this.row = row;
   }

   public String getClassName() {
      return "TableRow";
   }

   public Object get(String name, Scriptable start) {
      // Headers are scanned left to right, so with duplicate header names the first column wins. A
      // name that matches no header falls back to the object's own properties.
      for(int i = 0; i < table.getColCount(); i++) {
         Object header = table.getObject(0, i);

         if(header != null && header.toString().equals(name)) {
            return get(i, start);
         }
      }

      return super.get(name, start);
   }

   public Object get(int idx, Scriptable start) {
      // A lens that reports a negative row count, as XNodeTableLens does mid-fetch, makes every
      // row read NOT_FOUND here.
      if(idx < 0 || idx >= table.getColCount() || row >= table.getRowCount()) {
         return NOT_FOUND;
      }

      return table.getObject(row, idx);
   }

   public boolean has(String name, Scriptable start) {
      // Uses the same header match as get, so a script's "in" test agrees with what get returns.
      for(int i = 0; i < table.getColCount(); i++) {
         Object header = table.getObject(0, i);

         if(header != null && header.toString().equals(name)) {
            return true;
         }
      }

      return super.has(name, start);
   }

   private TableLens table;
   private int row;
}
