/*
 * Wraps one condition operand as a value with a type tag and turns it into SQL text. toSQL picks
 * the form by type. Fields go through the helper's path quoting, and sub-queries are written in
 * parentheses, sharing the caller's parameter list. Values and variables become "?" markers
 * appended to that list in writing order, so list positions match the markers left to right.
 * Equality and hashing compare the type and the value's string form.
 */
package fendato.uql.jdbc;

import fendato.uql.schema.UserVariable;
import java.io.Serializable;
import java.util.*;

/**
 * An operand of a SQL condition: a field, a value, a SQL expression, a sub-query or a variable.
 */
public class XExpression implements Cloneable, Serializable {
   public static final String FIELD = "Field";
   public static final String VALUE = "Value";
   public static final String EXPRESSION = "Expression";
   public static final String SUBQUERY = "Subquery";
   public static final String VARIABLE = "Variable";

   private static final String[] FUNCTIONS = {"AVG", "COUNT", "MAX", "MIN", "SUM", "ABS",
      "LOWER", "UPPER", "TRIM", "SUBSTRING", "LENGTH", "COALESCE", "ROUND", "YEAR", "MONTH",
      "DAY"};

   public XExpression() {
      this("", VALUE);
   }

   public XExpression(Object value, String type) {
      this.value = value;
      this.type = type;
   }

   /**
    * The value ("" where none is set).
    */
   public Object getValue() {
      return value == null ? "" : value;
   }

   public String getType() {
      return type;
   }

   public void setValue(Object value, String type) {
      this.value = value;
      this.type = type;
   }

   /**
    * The SQL functions the expression editor offers.
    */
   public static String[] getAllFunctionNames() {
      // Hands out a copy so callers cannot change the shared array.
      return FUNCTIONS.clone();
   }

   /**
    * The SQL text of the operand. With a parameter list, values and variables become "?"
    * markers and go in the list (variables as UserVariable); without, they are written as
    * literals.
    */
   public String toSQL(SQLHelper helper, List<Object> params) {
      if(FIELD.equals(type)) {
         return helper.quotePath(String.valueOf(value));
      }
      else if(SUBQUERY.equals(type) && value instanceof UniformSQL) {
         return "(" + ((UniformSQL) value).toSQL(helper, params) + ")";
      }
      else if(VARIABLE.equals(type)) {
         String name = String.valueOf(value);

         if(name.startsWith("$(") && name.endsWith(")")) {
            // Both "$(region)" and "region" yield "region", so a variable is never wrapped twice
            // when written back.
            name = name.substring(2, name.length() - 1);
         }

         if(params == null) {
            return "$(" + name + ")";
         }

         // The variable goes in as a UserVariable so it can be told apart from plain values in the
         // list.
         params.add(new UserVariable(name));
         return "?";
      }
      else if(VALUE.equals(type)) {
         if(params == null) {
            return SQLHelper.literal(value);
         }

         params.add(value);
         return "?";
      }

      // EXPRESSION, any unknown type, and a SUBQUERY whose value is not a UniformSQL are written
      // as raw text.
      return value == null ? "" : value.toString();
   }

   public Object clone() {
      try {
         XExpression expr = (XExpression) super.clone();

         // Only a UniformSQL value is copied; any other value object is shared with the clone.
         if(value instanceof UniformSQL) {
            expr.value = ((UniformSQL) value).clone();
         }

         return expr;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public boolean equals(Object obj) {
      // Because values are compared as strings, an Integer 5 equals a String "5" of the same type.
      return obj instanceof XExpression && Objects.equals(type, ((XExpression) obj).type) &&
         Objects.equals(String.valueOf(value), String.valueOf(((XExpression) obj).value));
   }

   public int hashCode() {
      return Objects.hash(type, String.valueOf(value));
   }

   public String toString() {
      return VALUE.equals(type) ? SQLHelper.literal(value) :
         VARIABLE.equals(type) ? "$(" + value + ")" :
         SUBQUERY.equals(type) ? "(" + value + ")" : String.valueOf(value);
   }

   private Object value;
   private String type;
}
