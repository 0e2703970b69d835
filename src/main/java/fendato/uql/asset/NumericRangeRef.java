/*
 * Wraps a numeric column as a derived string column with no entity, named by its own attribute,
 * whose values are the ranges the wrapped column's values fall in, as set by its ValueRangeInfo.
 */
package fendato.uql.asset;

import fendato.uql.erm.DataRef;

/**
 * A column that gives a numeric column's values as the range they fall in.
 */
public class NumericRangeRef implements DataRef, Cloneable {
   public NumericRangeRef(String attribute, DataRef ref) {
      this.attribute = attribute;
      this.ref = ref;
   }

   public String getEntity() {
      return null;
   }

   public String getAttribute() {
      return attribute;
   }

   public String getName() {
      return attribute;
   }

   public String getDataType() {
      return "string";
   }

   public DataRef getDataRef() {
      return ref;
   }

   public ValueRangeInfo getValueRangeInfo() {
      return vinfo;
   }

   public void setValueRangeInfo(ValueRangeInfo vinfo) {
      this.vinfo = vinfo;
   }

   public Object clone() {
      try {
         // The copy shares the wrapped ref and the ValueRangeInfo object, so changing the range
         // info through either changes both.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private String attribute;
   private DataRef ref;
   private ValueRangeInfo vinfo = new ValueRangeInfo();
}
