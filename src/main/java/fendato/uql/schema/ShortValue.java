/*
 * Holds a Short from numbers or parsed text.
 */
package fendato.uql.schema;

/**
 * A value node of the short type.
 */
public class ShortValue extends XValueNode {
   public ShortValue() {
      this("value");
   }

   public ShortValue(String name) {
      super(name, XSchema.SHORT);
   }

   public short shortValue() {
      return number().shortValue();
   }

   protected Object convert(Object val) {
      // Numbers go through shortValue, which wraps: Integer 70000 becomes 4464; strings are parsed
      // by the base conversion.
      return val instanceof Number ? (Short) ((Number) val).shortValue() : super.convert(val);
   }

   protected Object parseValue(String text) throws java.text.ParseException {
      try {
         // Text beyond the short range, like "40000", fails.
         return Short.valueOf(text.trim());
      }
      catch(NumberFormatException ex) {
         throw new java.text.ParseException("Not a number: " + text, 0);
      }
   }
}
