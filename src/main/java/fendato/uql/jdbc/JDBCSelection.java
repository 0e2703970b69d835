package fendato.uql.jdbc;

import fendato.uql.path.XSelection;

/**
 * The columns of a JDBC query, each also naming the table it comes from.
 */
public class JDBCSelection extends XSelection {
   public String getTable(String col) {
      int idx = indexOf(col);
      return idx < 0 ? null : columns.get(idx).table;
   }

   public void setTable(String col, String table) {
      int idx = indexOf(col);

      if(idx >= 0) {
         columns.get(idx).table = table;
      }
   }
}
