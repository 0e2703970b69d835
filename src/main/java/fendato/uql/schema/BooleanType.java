package fendato.uql.schema;

/**
 * The boolean primitive type.
 */
public class BooleanType extends XTypeNode {
   public BooleanType() {
      super(XSchema.BOOLEAN, XSchema.BOOLEAN);
   }
}
