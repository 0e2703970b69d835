/*
 * Holds a java.sql.Date made from another date's milliseconds or from parsed text.
 */
package fendato.uql.schema;

/**
 * A value node of the date type.
 */
public class DateValue extends XValueNode {
   public DateValue() {
      this("value");
   }

   public DateValue(String name) {
      super(name, XSchema.DATE);
   }

   protected Object convert(Object val) {
      return val instanceof java.util.Date ? new java.sql.Date(((java.util.Date) val).getTime()) :
         super.convert(val);
   }

   protected Object parseValue(String text) throws java.text.ParseException {
      // Tries the date-only pattern, then the one with time; if neither fits, ParseException is
      // thrown.
      return new java.sql.Date(parseDate(text.trim(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss").getTime());
   }
}
