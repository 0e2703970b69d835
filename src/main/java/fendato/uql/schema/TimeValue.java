/*
 * Holds a java.sql.Time made from another date's milliseconds or from parsed text.
 */
package fendato.uql.schema;

/**
 * A value node of the time type.
 */
public class TimeValue extends XValueNode {
   public TimeValue() {
      this("value");
   }

   public TimeValue(String name) {
      super(name, XSchema.TIME);
   }

   protected Object convert(Object val) {
      return val instanceof java.util.Date ? new java.sql.Time(((java.util.Date) val).getTime()) :
         super.convert(val);
   }

   protected Object parseValue(String text) throws java.text.ParseException {
      // Text "10:30" fails the first pattern for lack of seconds and is read by the second.
      return new java.sql.Time(parseDate(text.trim(), "HH:mm:ss", "HH:mm").getTime());
   }
}
