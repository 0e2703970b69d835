/*
 * Holds a byte value, narrowing numbers and parsing text into it.
 */
package fendato.uql.schema;

/**
 * A value node of the byte type.
 */
public class ByteValue extends XValueNode {
   public ByteValue() {
      this("value");
   }

   public ByteValue(String name) {
      super(name, XSchema.BYTE);
   }

   public byte byteValue() {
      // A null value gives 0.
      return number().byteValue();
   }

   protected Object convert(Object val) {
      // Narrowing wraps around, so Integer 300 becomes 44; strings go to the base conversion,
      // which parses them.
      return val instanceof Number ? (Byte) ((Number) val).byteValue() : super.convert(val);
   }

   protected Object parseValue(String text) throws java.text.ParseException {
      try {
         return Byte.valueOf(text.trim());
      }
      catch(NumberFormatException ex) {
         throw new java.text.ParseException("Not a number: " + text, 0);
      }
   }
}
