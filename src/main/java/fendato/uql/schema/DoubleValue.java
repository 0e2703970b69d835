/*
 * Holds a Double, widening numbers and parsing trimmed text into it.
 */
package fendato.uql.schema;

/**
 * A value node of the double type.
 */
public class DoubleValue extends XValueNode {
   public DoubleValue() {
      this("value");
   }

   public DoubleValue(String name) {
      super(name, XSchema.DOUBLE);
   }

   public double doubleValue() {
      return number().doubleValue();
   }

   protected Object convert(Object val) {
      // Any Number converts through doubleValue, so Integer 3 becomes 3.0; strings are parsed by
      // the base conversion.
      return val instanceof Number ? (Double) ((Number) val).doubleValue() : super.convert(val);
   }

   protected Object parseValue(String text) throws java.text.ParseException {
      try {
         return Double.valueOf(text.trim());
      }
      catch(NumberFormatException ex) {
         // Bad text throws ParseException at offset 0.
         throw new java.text.ParseException("Not a number: " + text, 0);
      }
   }
}
