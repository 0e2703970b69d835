/*
 * A type node whose values come from a list of strings; its instances start at the first entry.
 */
package fendato.uql.schema;

/**
 * A string type whose values are one of a list.
 */
public class EnumType extends XTypeNode {
   public EnumType() {
      this(XSchema.ENUM);
   }

   public EnumType(String name) {
      super(name, XSchema.ENUM);
   }

   public String[] getEnums() {
      return enums.clone();
   }

   public void setEnums(String[] enums) {
      // Stores a copy; null stores an empty list.
      this.enums = enums == null ? new String[0] : enums.clone();
   }

   /**
    * Needed because enum is not among XSchema's primitive names.
    */
   public boolean isPrimitive() {
      return true;
   }

   public fendato.uql.XNode newInstance() {
      EnumValue val = new EnumValue(getName());
      val.setValue(enums.length > 0 ? enums[0] : null);
      return val;
   }

   private String[] enums = new String[0];
}
