/*
 * Pairs a column reference with a sort order; the one-argument constructor makes it ascending, and
 * the text form is only the column's name, without the order.
 */
package fendato.uql.asset;

import fendato.uql.erm.DataRef;

import java.io.Serializable;

/**
 * A column a table is sorted on, with its order.
 */
public class SortRef implements Serializable, Cloneable {
   /**
    * The order codes are 1 and 2; setOrder and the constructor store any int without checking it.
    */
   public static final int ASCENDING = 1;
   public static final int DESCENDING = 2;

   public SortRef(DataRef ref) {
      this(ref, ASCENDING);
   }

   public SortRef(DataRef ref, int order) {
      this.ref = ref;
      this.order = order;
   }

   public DataRef getDataRef() {
      return ref;
   }

   public int getOrder() {
      return order;
   }

   public void setOrder(int order) {
      this.order = order;
   }

   public String toString() {
      return ref.getName();
   }

   private DataRef ref;
   private int order;
}
