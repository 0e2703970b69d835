package fendato.uql.schema;

/**
 * A value node of the string type.
 */
public class StringValue extends XValueNode {
   public StringValue() {
      this("value");
   }

   public StringValue(String name) {
      super(name, XSchema.STRING);
   }

}
