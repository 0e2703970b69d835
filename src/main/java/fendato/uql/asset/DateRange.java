/*
 * Joins date conditions into one condition that a date meets when any of them does, with this
 * range's negation applied once to the joined result. getRange gives a range only when exactly one
 * condition is held, because several conditions need not form one span.
 */
package fendato.uql.asset;

import fendato.uql.XCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A sliding date range: a date meets it when it meets any of its date
 * conditions.
 */
public class DateRange extends DateCondition {
   public void addDateCondition(DateCondition cond) {
      conds.add(cond);
   }

   public XCondition[] getDateConditions() {
      return (XCondition[]) conds.toArray(new XCondition[conds.size()]);
   }

   public boolean isValid() {
      return conds.size() > 0;
   }

   public Date[] getRange(Date today) {
      return conds.size() == 1 ?
         ((DateCondition) conds.get(0)).getRange(today) : null;
   }

   public boolean evaluate(Object value) {
      boolean in = false;

      // Stops at the first condition that holds; each condition applies its own negation first.
      // With no conditions the result is just isNegated().
      for(int i = 0; i < conds.size() && !in; i++) {
         in = ((DateCondition) conds.get(i)).evaluate(value);
      }

      return in != isNegated();
   }

   public String getLabel() {
      StringBuilder sb = new StringBuilder();

      for(int i = 0; i < conds.size(); i++) {
         sb.append(i > 0 ? ", " : "").append(((DateCondition) conds.get(i)).getLabel());
      }

      return sb.toString();
   }

   public boolean equals(Object obj) {
      // Only the condition lists are compared, in order, so names and negation do not count.
      return obj instanceof DateRange && conds.equals(((DateRange) obj).conds);
   }

   public int hashCode() {
      return conds.hashCode();
   }

   public Object clone() {
      // New list, so conditions added to the clone leave this range alone.
      DateRange range = (DateRange) super.clone();
      range.conds = new ArrayList(conds);
      return range;
   }

   private List conds = new ArrayList();
}
