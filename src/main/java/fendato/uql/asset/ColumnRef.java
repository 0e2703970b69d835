package fendato.uql.asset;

import fendato.uql.erm.DataRef;
import fendato.uql.erm.ExpressionRef;

import java.io.Serializable;

/**
 * A column of a worksheet table: the name of the column (its attribute),
 * its data type and, for an expression column, the expression that computes
 * it from the other columns of the row.
 */
public class ColumnRef implements DataRef, Serializable, Cloneable {
   public ColumnRef(DataRef ref) {
      this.ref = ref;
   }

   public String getName() {
      return alias != null ? alias : ref.getAttribute();
   }

   public String getAttribute() {
      return ref.getAttribute();
   }

   public String getEntity() {
      return ref.getEntity();
   }

   public String getAlias() {
      return alias;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   public String getDataType() {
      return dtype;
   }

   public void setDataType(String dtype) {
      this.dtype = dtype;
   }

   public DataRef getDataRef() {
      return ref;
   }

   /**
    * Check if the column is computed by an expression: its data ref is an
    * expression ref.
    */
   public boolean isExpression() {
      return ref instanceof ExpressionRef;
   }

   public String getExpression() {
      return isExpression() ? ((ExpressionRef) ref).getExpression() : null;
   }

   /**
    * Get the number of grid columns the column takes.
    */
   public int getWidth() {
      return 1;
   }

   /**
    * Check if the expression is SQL (else a script).
    */
   public boolean isSQL() {
      return sql;
   }

   public void setSQL(boolean sql) {
      this.sql = sql;
   }

   public boolean equals(Object obj) {
      return obj instanceof ColumnRef &&
         getName().equals(((ColumnRef) obj).getName());
   }

   public int hashCode() {
      return getName().hashCode();
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public String toString() {
      return getName();
   }

   private DataRef ref;
   private String alias;
   private String dtype = "string";
   private boolean sql;
}
