/*
 * Holds an attribute name, optionally qualified by an entity, plus a data type; the reference is
 * identified only by its name, so equality and hashing ignore the data type.
 */
package fendato.uql.erm;

/**
 * A reference to an attribute of an entity.
 */
public class AttributeRef implements DataRef, Cloneable {
   public AttributeRef(String attribute) {
      this(null, attribute);
   }

   public AttributeRef(String entity, String attribute) {
      this.entity = entity;
      this.attribute = attribute;
   }

   public String getEntity() {
      return entity;
   }

   public String getAttribute() {
      return attribute;
   }

   public String getName() {
      // A null entity gives the bare attribute; entity "order" with attribute "id" gives
      // "order.id".
      return entity == null ? attribute : entity + "." + attribute;
   }

   public String getDataType() {
      return dtype;
   }

   public void setDataType(String dtype) {
      this.dtype = dtype;
   }

   public boolean equals(Object obj) {
      // Any DataRef with the same name is equal, whatever its class or data type.
      return obj instanceof DataRef && getName().equals(((DataRef) obj).getName());
   }

   public int hashCode() {
      return getName().hashCode();
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public String toString() {
      return getName();
   }

   private String entity;
   private String attribute;
   /**
    * Stays "string" until setDataType is called.
    */
   private String dtype = "string";
}
