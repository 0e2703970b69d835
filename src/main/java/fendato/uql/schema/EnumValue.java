package fendato.uql.schema;

/**
 * A value node of an enumerated type.
 */
public class EnumValue extends XValueNode {
   public EnumValue() {
      this("value");
   }

   public EnumValue(String name) {
      super(name, XSchema.ENUM);
   }
}
