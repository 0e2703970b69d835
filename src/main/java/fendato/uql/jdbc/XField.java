package fendato.uql.jdbc;

import java.io.Serializable;
import java.util.Objects;

/**
 * A field a JDBC query can select: a column of a table (by the table's alias) or, with no
 * table, a SQL expression; its alias and data type.
 */
public class XField implements Cloneable, Serializable {
   public XField(String name) {
      this(null, name, "", "string");
   }

   /**
    * A field of a java.sql.Types code.
    */
   public XField(String alias, String name, String table, int sqlType) {
      this(alias, name, table, fendato.uql.schema.XSchema.getTypeName(sqlType));
   }

   public XField(String alias, String name, String table, String type) {
      this.alias = alias;
      this.name = name;
      this.table = table == null ? "" : table;
      this.type = type;
   }

   public String getAlias() {
      return alias;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getTable() {
      return table;
   }

   public void setTable(String table) {
      this.table = table == null ? "" : table;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   /**
    * The path of the field: table.column, or the expression.
    */
   public String getPath() {
      return table.length() == 0 ? name : table + "." + name;
   }

   /**
    * Check if the field is an expression rather than a column.
    */
   public boolean isExpression() {
      return table.length() == 0;
   }

   public String toSQL(SQLHelper helper) {
      return isExpression() ? name : helper.quotePath(getPath());
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public boolean equals(Object obj) {
      return obj instanceof XField && getPath().equals(((XField) obj).getPath()) &&
         Objects.equals(alias, ((XField) obj).alias);
   }

   public int hashCode() {
      return getPath().hashCode();
   }

   public String toString() {
      return alias != null && alias.length() > 0 && isExpression() ? alias : getPath();
   }

   private String alias;
   private String name;
   private String table;
   private String type;
}
