/*
 * The one-name constructor lets subtypes take their own name while staying string-typed.
 */
package fendato.uql.schema;

/**
 * The string primitive type.
 */
public class StringType extends XTypeNode {
   public StringType() {
      super(XSchema.STRING, XSchema.STRING);
   }

   public StringType(String name) {
      super(name, XSchema.STRING);
   }
}
