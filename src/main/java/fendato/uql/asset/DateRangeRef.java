package fendato.uql.asset;

import fendato.uql.erm.DataRef;

/**
 * A column that gives a date column's values as a date range (year,
 * quarter, month, week, day ...).
 */
public class DateRangeRef implements DataRef, Cloneable {
   public DateRangeRef(String attribute, DataRef ref) {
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

   /**
    * Get the part of the date the column gives: 0 year, 1 quarter, 2 month,
    * 3 day of week, 4 day of month.
    */
   public int getDateOption() {
      return option;
   }

   public void setDateOption(int option) {
      this.option = option;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private String attribute;
   private DataRef ref;
   private int option;
}
