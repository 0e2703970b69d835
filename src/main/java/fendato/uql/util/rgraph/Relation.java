package fendato.uql.util.rgraph;

/**
 * A relation (join) from a column to a column of another table, with the join operator
 * ("=", "*=" left outer, "=*" right outer, "<", ">" ...).
 */
public class Relation extends TableColumn {
   public Relation(TableNode table, String column, String type) {
      super(table, column);
      this.type = type;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   private String type;
}
