/*
 * Holds one table of a query: its alias and either a table name or a sub-query UniformSQL, plus
 * catalog, schema and two screen positions. clone copies a sub-query name deeply but shares
 * everything else with the original.
 */
package fendato.uql.jdbc;

import java.awt.Point;
import java.io.Serializable;

/**
 * A table of a JDBC query: its name (or a sub-query), alias, catalog and schema, and where it
 * stands in the query's table graph.
 */
public class SelectTable implements Cloneable, Serializable {
   public SelectTable(String alias, Object name) {
      this.alias = alias;
      this.name = name;
   }

   public String getAlias() {
      return alias;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   /**
    * The table name, or the UniformSQL of a sub-query.
    */
   public Object getName() {
      return name;
   }

   public void setName(Object name) {
      this.name = name;
   }

   public String getCatalog() {
      return catalog;
   }

   public void setCatalog(Object catalog) {
      // Any object is stored as its toString, and null stays null.
      this.catalog = catalog == null ? null : catalog.toString();
   }

   public String getSchema() {
      return schema;
   }

   public void setSchema(Object schema) {
      this.schema = schema == null ? null : schema.toString();
   }

   public Point getLocation() {
      return location;
   }

   public void setLocation(Point location) {
      this.location = location;
   }

   public Point getScrollLocation() {
      return scroll;
   }

   public void setScrollLocation(Point scroll) {
      this.scroll = scroll;
   }

   public Object clone() {
      try {
         SelectTable table = (SelectTable) super.clone();

         // super.clone is shallow, so the two Point objects stay shared between the clone and the
         // original; setLocation replaces the reference, but changing a Point's coordinates shows
         // in both.
         if(name instanceof UniformSQL) {
            table.name = ((UniformSQL) name).clone();
         }

         return table;
      }
      catch(CloneNotSupportedException ex) {
         // The class implements Cloneable, so super.clone does not throw here.
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      // The alias, which may be null.
      return alias;
   }

   private String alias;
   private Object name;
   private String catalog;
   private String schema;
   private Point location;
   private Point scroll;
}
