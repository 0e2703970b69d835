/*
 * Holds a Boolean; other input is read from its trimmed text, where anything but "true", in any
 * letter case, becomes false.
 */
package fendato.uql.schema;

/**
 * A value node of the boolean type.
 */
public class BooleanValue extends XValueNode {
   public BooleanValue() {
      this("value");
   }

   public BooleanValue(String name) {
      super(name, XSchema.BOOLEAN);
   }

   public boolean booleanValue() {
      // A null value also gives false.
      return Boolean.TRUE.equals(getValue());
   }

   protected Object convert(Object val) {
      return val instanceof Boolean ? val : Boolean.valueOf(val.toString().trim());
   }

   protected Object parseValue(String text) {
      return Boolean.valueOf(text.trim());
   }
}
