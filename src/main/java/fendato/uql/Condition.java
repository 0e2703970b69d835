/*
 * Holds a list of comparison values and tests a value against them with the operation, negation
 * and equal flag of the parent condition. String condition values are converted to the condition's
 * type when compared, so values read as text still compare as numbers or dates. User variables
 * among the values are swapped for table values by replaceVariable.
 */
package fendato.uql;

import fendato.uql.schema.UserVariable;
import java.util.*;
import java.util.regex.Pattern;

/**
 * A condition comparing a value with a list of values (constants or user variables).
 */
public class Condition extends AbstractCondition {
   public Condition() {
   }

   public Condition(String type) {
      setType(type);
   }

   public void addValue(Object val) {
      values.add(val);
   }

   public Object getValue(int idx) {
      return values.get(idx);
   }

   public void setValue(int idx, Object val) {
      values.set(idx, val);
   }

   public int getValueCount() {
      return values.size();
   }

   public Vector<Object> getValues() {
      return new Vector<>(values);
   }

   public void removeAllValues() {
      values.clear();
   }

   /**
    * Replace the user variables among the values by their values in the table.
    */
   public void replaceVariable(VariableTable vars) {
      for(int i = 0; i < values.size(); i++) {
         // Variables missing from the table stay as they are, and so do all values when the table
         // is null.
         if(values.get(i) instanceof UserVariable && vars != null) {
            String name = ((UserVariable) values.get(i)).getName();

            if(vars.contains(name)) {
               values.set(i, vars.get(name));
            }
         }
      }
   }

   /**
    * A condition that compares with values needs one that is not empty (between needs both);
    * is null needs none.
    */
   public boolean isValid() {
      // Counts values that are neither null nor empty text: between needs two and the others one.
      // For example, between with 5 and "" counts one and is invalid.
      return getOperation() == NULL || values.stream().filter(v -> v != null && !"".equals(v))
         .count() > (getOperation() == BETWEEN ? 1 : 0);
   }

   public boolean evaluate(Object val) {
      boolean result;

      switch(getOperation()) {
      case NULL:
         result = val == null || "".equals(val);
         break;
      case ONE_OF:
         // With no values the result is false, before negation.
         result = false;

         for(Object v : values) {
            if(compare(val, v) == 0) {
               result = true;
               break;
            }
         }

         break;
      case LESS_THAN:
         result = val != null && values.size() > 0 && (isEqual() ?
            compare(val, values.get(0)) <= 0 : compare(val, values.get(0)) < 0);
         break;
      case GREATER_THAN:
         result = val != null && values.size() > 0 && (isEqual() ?
            compare(val, values.get(0)) >= 0 : compare(val, values.get(0)) > 0);
         break;
      case BETWEEN:
         result = val != null && values.size() > 1 && compare(val, values.get(0)) >= 0 &&
            compare(val, values.get(1)) <= 0;
         break;
      case STARTING_WITH:
         result = val != null && values.size() > 0 &&
            val.toString().startsWith(String.valueOf(values.get(0)));
         break;
      case CONTAINS:
         result = val != null && values.size() > 0 &&
            val.toString().contains(String.valueOf(values.get(0)));
         break;
      case LIKE:
         // Pattern.quote wraps the text in Q-E quoting, and each % or _ ends the quote around .*
         // or . before reopening it, so "ab%" matches "abc"; matches needs the whole text to fit.
         result = val != null && values.size() > 0 && val.toString().matches(
            Pattern.quote(String.valueOf(values.get(0))).replace("%", "\\E.*\\Q")
            .replace("_", "\\E.\\Q"));
         break;
      default:
         // Other operations test equality with the first value; a null value equals only a null
         // first value.
         result = values.size() > 0 && compare(val, values.get(0)) == 0;
      }

      // Negation flips the result last, so a negated comparison with no values is true.
      return isNegated() != result;
   }

   /**
    * Compare a value with a condition value, converting the condition value to the type.
    */
   protected int compare(Object val, Object cval) {
      if(val == null || cval == null) {
         // Nulls sort before other values, and two nulls are equal.
         return val == cval ? 0 : val == null ? -1 : 1;
      }

      if(cval instanceof String && !(val instanceof String)) {
         try {
            // For example, an Integer 5 against "10" with the integer type becomes 10 and compares
            // as -1; if the text does not parse, both sides compare as text.
            cval = getObject(getType(), (String) cval);
         }
         catch(Exception ex) {
            return val.toString().compareTo(cval.toString());
         }
      }

      if(val instanceof Number && cval instanceof Number) {
         // Number kinds mix by their double values, so an Integer 3 equals a Long 3.
         return Double.compare(((Number) val).doubleValue(), ((Number) cval).doubleValue());
      }
      else if(val instanceof Date && cval instanceof Date) {
         return ((Date) val).compareTo((Date) cval);
      }

      return val.toString().compareTo(cval.toString());
   }

   public Object clone() {
      Condition cond = (Condition) super.clone();
      // The list is copied so the clone's values can change apart; the values themselves are
      // shared.
      cond.values = new ArrayList<>(values);
      return cond;
   }

   public String toString() {
      StringBuilder buf = new StringBuilder(isNegated() ? "not " : "");
      // An operation beyond the table takes its last entry.
      buf.append(OPS[Math.min(getOperation(), OPS.length - 1)]);

      if(isEqual() && (getOperation() == LESS_THAN || getOperation() == GREATER_THAN)) {
         buf.append(" or equal to");
      }

      for(int i = 0; i < values.size(); i++) {
         buf.append(i == 0 ? " " : ", ").append(getValueString(values.get(i), getType()));
      }

      return buf.toString();
   }

   private static final String[] OPS = {"", "equal to", "one of", "less than", "greater than",
      "between", "starting with", "contains", "null", "like", "", "in"};
   private List<Object> values = new ArrayList<>();
}
