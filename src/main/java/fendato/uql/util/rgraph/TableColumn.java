package fendato.uql.util.rgraph;

/**
 * A column of a table of the relation graph.
 */
public class TableColumn {
   public TableColumn(TableNode table, String column) {
      this.table = table;
      this.column = column;
   }

   public TableNode getTable() {
      return table;
   }

   public String getColumn() {
      return column;
   }

   public String toString() {
      return table.getAlias() + "." + column;
   }

   private final TableNode table;
   private final String column;
}
