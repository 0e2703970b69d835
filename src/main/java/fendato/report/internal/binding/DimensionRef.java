package fendato.report.internal.binding;

import fendato.uql.erm.DataRef;

/**
 * A dimension of a cube at one of its levels (a level is a column of the cube's data), with its
 * sort order, the scope of a drill and a filter value.
 */
public class DimensionRef implements DataRef, Cloneable {
   /**
    * Sort orders.
    */
   public static final int ORIGINAL = 0, ASCENDING = 1, DESCENDING = 2;

   public DimensionRef() {
   }

   public DimensionRef(String dimension, String level) {
      this.dimension = dimension;
      this.level = level;
   }

   /**
    * The dimension.
    */
   public String getEntity() {
      return dimension;
   }

   /**
    * The level (the column of the data).
    */
   public String getAttribute() {
      return level;
   }

   public String getName() {
      return level;
   }

   public void setLevel(String level) {
      this.level = level;
   }

   public String getDataType() {
      return "string";
   }

   public int getOrder() {
      return order;
   }

   public void setOrder(int order) {
      this.order = order;
   }

   /**
    * The level index within the dimension (0 is the top level).
    */
   public int getScope() {
      return scope;
   }

   public void setScope(int scope) {
      this.scope = scope;
   }

   public Object getFilter() {
      return filter;
   }

   public void setFilter(Object filter) {
      this.filter = filter;
   }

   public boolean equals(Object obj) {
      return obj instanceof DimensionRef &&
         java.util.Objects.equals(dimension, ((DimensionRef) obj).dimension) &&
         java.util.Objects.equals(level, ((DimensionRef) obj).level);
   }

   public int hashCode() {
      return java.util.Objects.hash(dimension, level);
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException e) {
         return null;
      }
   }

   public String toString() {
      return level;
   }

   private String dimension;
   private String level;
   private int order = ORIGINAL;
   private int scope;
   private Object filter;
}
