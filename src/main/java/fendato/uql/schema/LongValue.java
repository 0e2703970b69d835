/*
 * Holds a Long from numbers or parsed text.
 */
package fendato.uql.schema;

/**
 * A value node of the long type.
 */
public class LongValue extends XValueNode {
   public LongValue() {
      this("value");
   }

   public LongValue(String name) {
      super(name, XSchema.LONG);
   }

   public long longValue() {
      return number().longValue();
   }

   protected Object convert(Object val) {
      // Numbers go through longValue, so Double 2.9 becomes 2; strings are parsed by the base
      // conversion.
      return val instanceof Number ? (Long) ((Number) val).longValue() : super.convert(val);
   }

   protected Object parseValue(String text) throws java.text.ParseException {
      try {
         // Decimal text such as "2.5" fails to parse.
         return Long.valueOf(text.trim());
      }
      catch(NumberFormatException ex) {
         throw new java.text.ParseException("Not a number: " + text, 0);
      }
   }
}
