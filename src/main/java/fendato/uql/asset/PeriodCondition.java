/*
 * Holds a fixed period of whole days and turns it into the half-open range that DateCondition's
 * evaluate checks. Both ends are cut to the start of their day in the default time zone, so any
 * time on the last day still falls inside.
 */
package fendato.uql.asset;

import java.util.Calendar;
import java.util.Date;

/**
 * A fixed range of days, from one day to another, both included.
 */
public class PeriodCondition extends DateCondition {
   public Date getFrom() {
      return from;
   }

   public void setFrom(Date from) {
      this.from = from;
   }

   public Date getTo() {
      return to;
   }

   public void setTo(Date to) {
      this.to = to;
   }

   public boolean isValid() {
      // Either end null, or a from day after the to day, makes the period invalid; equal days form
      // one day.
      return from != null && to != null && !dayStart(from).after(dayStart(to));
   }

   public Date[] getRange(Date today) {
      if(!isValid()) {
         return null;
      }

      Calendar end = Calendar.getInstance();
      end.setTime(dayStart(to));
      // The exclusive end is the next day's start: a to day N at 15:30 becomes day N+1 at 00:00.
      end.add(Calendar.DATE, 1);
      return new Date[] {dayStart(from), end.getTime()};
   }

   public String getLabel() {
      return getName() != null ? getName() : from + " - " + to;
   }

   public boolean equals(Object obj) {
      // Ends compare by their string form, so names are ignored and two null ends match.
      return obj instanceof PeriodCondition &&
         String.valueOf(from).equals(String.valueOf(((PeriodCondition) obj).from)) &&
         String.valueOf(to).equals(String.valueOf(((PeriodCondition) obj).to));
   }

   public int hashCode() {
      return String.valueOf(from).hashCode() * 31 + String.valueOf(to).hashCode();
   }

   private static Date dayStart(Date date) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      return cal.getTime();
   }

   private Date from;
   private Date to;
}
