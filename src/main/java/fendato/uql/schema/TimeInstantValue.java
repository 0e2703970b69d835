/*
 * Holds a java.sql.Timestamp made from another date's milliseconds or from parsed text.
 */
package fendato.uql.schema;

/**
 * A value node of the timeInstant type.
 */
public class TimeInstantValue extends XValueNode {
   public TimeInstantValue() {
      this("value");
   }

   public TimeInstantValue(String name) {
      super(name, XSchema.TIME_INSTANT);
   }

   protected Object convert(Object val) {
      return val instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) val).getTime()) :
         super.convert(val);
   }

   protected Object parseValue(String text) throws java.text.ParseException {
      // Text without seconds fails the first pattern and is read by the second; date-only text
      // falls to the third.
      return new java.sql.Timestamp(parseDate(text.trim(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd").getTime());
   }
}
