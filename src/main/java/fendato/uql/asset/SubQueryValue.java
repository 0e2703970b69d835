package fendato.uql.asset;

import fendato.uql.erm.DataRef;

import java.io.Serializable;

/**
 * A condition value given by another table of the worksheet.
 */
public class SubQueryValue implements Serializable, Cloneable {
   public SubQueryValue() {
   }

   /**
    * Get the name of the table the values come from.
    */
   public String getQuery() {
      return query;
   }

   public void setQuery(String query) {
      this.query = query;
   }

   /**
    * Get the column of the sub-query whose values are compared.
    */
   public DataRef getAttribute() {
      return attr;
   }

   public void setAttribute(DataRef attr) {
      this.attr = attr;
   }

   /**
    * Get the column of the main table correlated with the sub-query.
    */
   public DataRef getMainAttribute() {
      return mainAttr;
   }

   public void setMainAttribute(DataRef mainAttr) {
      this.mainAttr = mainAttr;
   }

   /**
    * Get the column of the sub-query correlated with the main table.
    */
   public DataRef getSubAttribute() {
      return subAttr;
   }

   public void setSubAttribute(DataRef subAttr) {
      this.subAttr = subAttr;
   }

   public String toString() {
      return query + (attr == null ? "" : "." + attr.getName());
   }

   private String query;
   private DataRef attr;
   private DataRef mainAttr;
   private DataRef subAttr;
}
