package fendato.uql.asset;

import fendato.uql.XCondition;

import java.util.Date;

/**
 * A condition on a date: the value meets it when it lies in the range the
 * condition gives for the current day.
 */
public abstract class DateCondition extends XCondition {
   public DateCondition() {
      setOperation(DATE_IN);
      setType("date");
   }

   /**
    * Get the name of the condition.
    */
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the label shown for the condition.
    */
   public String getLabel() {
      return name;
   }

   public String toString() {
      return getLabel();
   }

   /**
    * Check if the condition can be evaluated.
    */
   public abstract boolean isValid();

   /**
    * Get the range [from, to) of dates that meet the condition, for the day
    * given, null if the condition is no single range.
    */
   public abstract Date[] getRange(Date today);

   public boolean evaluate(Object value) {
      if(!(value instanceof Date)) {
         return false;
      }

      Date[] range = getRange(new Date());
      long time = ((Date) value).getTime();
      boolean in = range != null && time >= range[0].getTime() &&
         time < range[1].getTime();
      return in != isNegated();
   }

   public boolean equals(Object obj) {
      return obj != null && obj.getClass() == getClass() && name != null &&
         name.equals(((DateCondition) obj).name);
   }

   public int hashCode() {
      return name == null ? 0 : name.hashCode();
   }

   private String name;
}
