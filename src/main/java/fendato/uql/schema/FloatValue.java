/*
 * Holds a Float from numbers or parsed text.
 */
package fendato.uql.schema;

/**
 * A value node of the float type.
 */
public class FloatValue extends XValueNode {
   public FloatValue() {
      this("value");
   }

   public FloatValue(String name) {
      super(name, XSchema.FLOAT);
   }

   public float floatValue() {
      return number().floatValue();
   }

   protected Object convert(Object val) {
      // Numbers go through floatValue, so Double 0.1 rounds to the nearest float.
      return val instanceof Number ? (Float) ((Number) val).floatValue() : super.convert(val);
   }

   protected Object parseValue(String text) throws java.text.ParseException {
      try {
         // Text too large, like "1e40", gives Infinity rather than an error.
         return Float.valueOf(text.trim());
      }
      catch(NumberFormatException ex) {
         throw new java.text.ParseException("Not a number: " + text, 0);
      }
   }
}
