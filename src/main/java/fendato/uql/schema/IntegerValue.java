/*
 * Holds an Integer from numbers or parsed text.
 */
package fendato.uql.schema;

/**
 * A value node of the integer type.
 */
public class IntegerValue extends XValueNode {
   public IntegerValue() {
      this("value");
   }

   public IntegerValue(String name) {
      super(name, XSchema.INTEGER);
   }

   public int intValue() {
      return number().intValue();
   }

   protected Object convert(Object val) {
      // Numbers go through intValue, so Double 2.9 becomes 2 and Long 4294967297 wraps to 1.
      return val instanceof Number ? (Integer) ((Number) val).intValue() : super.convert(val);
   }

   protected Object parseValue(String text) throws java.text.ParseException {
      try {
         // Text such as "2.5" or "2147483648" fails and becomes a ParseException.
         return Integer.valueOf(text.trim());
      }
      catch(NumberFormatException ex) {
         throw new java.text.ParseException("Not a number: " + text, 0);
      }
   }
}
