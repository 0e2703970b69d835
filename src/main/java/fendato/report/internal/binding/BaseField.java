package fendato.report.internal.binding;

import fendato.uql.erm.DataRef;

/**
 * A column of a binding, by entity (may be null) and attribute name.
 */
public class BaseField implements Field {
   public BaseField() {
   }

   public BaseField(String attribute) {
      this(null, attribute);
   }

   public BaseField(String entity, String attribute) {
      this.entity = entity;
      this.attribute = attribute;
   }

   public BaseField(DataRef ref) {
      this(ref.getEntity(), ref.getAttribute());
      setDataType(ref.getDataType());
   }

   public String getEntity() {
      return entity;
   }

   public String getAttribute() {
      return attribute;
   }

   public String getName() {
      return entity == null || entity.length() == 0 ? attribute : entity + "." + attribute;
   }

   public String getDataType() {
      return dtype;
   }

   public void setDataType(String dtype) {
      this.dtype = dtype == null ? "string" : dtype;
   }

   public boolean equals(Object obj) {
      return obj instanceof DataRef && getName().equals(((DataRef) obj).getName());
   }

   public int hashCode() {
      return getName() == null ? 0 : getName().hashCode();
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
   private String dtype = "string";
}
