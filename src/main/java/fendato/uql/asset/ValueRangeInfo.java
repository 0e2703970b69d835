package fendato.uql.asset;

import java.io.Serializable;

/**
 * The ranges a numeric column's values are grouped in.
 */
public class ValueRangeInfo implements Serializable, Cloneable {
   public ValueRangeInfo() {
   }

   /**
    * Get the boundaries of the ranges, ascending.
    */
   public double[] getValues() {
      return values;
   }

   public void setValues(double[] values) {
      this.values = values;
   }

   /**
    * Check if values below the first boundary make a range of their own.
    */
   public boolean isShowBottomValue() {
      return bottom;
   }

   public void setShowBottomValue(boolean bottom) {
      this.bottom = bottom;
   }

   /**
    * Check if values above the last boundary make a range of their own.
    */
   public boolean isShowTopValue() {
      return top;
   }

   public void setShowTopValue(boolean top) {
      this.top = top;
   }

   private double[] values = new double[0];
   private boolean bottom = true;
   private boolean top = true;
}
