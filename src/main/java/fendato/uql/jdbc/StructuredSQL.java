/*
 * Holds a list of table names written "schema:table" and a JDBCSelection of columns. getSQLString
 * writes "SELECT columns FROM tables" from them, turning every ':' into '.' and adding no quoting,
 * and clone copies the table list and the selection.
 */
package fendato.uql.jdbc;

import fendato.uql.path.XSelection;
import java.util.*;

/**
 * A SQL select on tables named "schema:table", with the columns it selects.
 */
public class StructuredSQL implements SQLDefinition, java.io.Serializable {
   public void addTable(String table) {
      tables.add(table);
   }

   public int getTableCount() {
      return tables.size();
   }

   public String getTable(int idx) {
      return tables.get(idx);
   }

   public String getSQLString() {
      StringBuilder buf = new StringBuilder("SELECT ");

      for(int i = 0; i < selection.getColumnCount(); i++) {
         // Every ':' is replaced, so sales:orders.id is written as sales.orders.id.
         buf.append(i == 0 ? "" : ", ").append(selection.getColumn(i).replace(':', '.'));
      }

      // With no columns, "*" is selected.
      buf.append(selection.getColumnCount() == 0 ? "* FROM " : " FROM ");

      for(int i = 0; i < tables.size(); i++) {
         buf.append(i == 0 ? "" : ", ").append(tables.get(i).replace(':', '.'));
      }

      return buf.toString();
   }

   public XSelection getSelection() {
      return selection;
   }

   public Object clone() {
      StructuredSQL sql = new StructuredSQL();
      sql.tables = new ArrayList<>(tables);
      sql.selection = (XSelection) selection.clone();
      return sql;
   }

   private List<String> tables = new ArrayList<>();
   private XSelection selection = new JDBCSelection();
}
