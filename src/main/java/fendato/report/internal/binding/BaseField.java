/*
 * A binding column named by an optional entity and an attribute. Its dotted name drives its text
 * form, equality with any DataRef and its hash code. It also acts as a composite of exactly one
 * field, itself. Order, visibility, data type and the optional source details ride along but never
 * affect equality.
 */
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

   /**
    * The data type goes through setDataType, so a null type from the ref becomes "string".
    */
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
      // For example, entity "e" and attribute "a" give "e.a", while a null or empty entity gives
      // just "a".
      return entity == null || entity.length() == 0 ? attribute : entity + "." + attribute;
   }

   public String getDataType() {
      return dtype;
   }

   public void setDataType(String dtype) {
      // Null maps to "string", so the data type is never null.
      this.dtype = dtype == null ? "string" : dtype;
   }

   public int getOrder() {
      return order;
   }

   public void setOrder(int order) {
      this.order = order;
   }

   public boolean isVisible() {
      return visible;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public boolean isExpression() {
      return false;
   }

   public String toView() {
      return getName();
   }

   public int getFieldCount() {
      return 1;
   }

   public Field getField(int idx) {
      // The index is ignored, because the field is its own only member.
      return this;
   }

   public Field contains(Field field) {
      return equals(field) ? this : null;
   }

   /**
    * Get the source (query, model or asset) the column comes from, if it is not the binding's.
    */
   public String getSource() {
      return source;
   }

   public void setSource(String source) {
      this.source = source;
   }

   public String getSourcePrefix() {
      return sourcePrefix;
   }

   public void setSourcePrefix(String sourcePrefix) {
      this.sourcePrefix = sourcePrefix;
   }

   public int getSourceType() {
      return sourceType;
   }

   public void setSourceType(int sourceType) {
      this.sourceType = sourceType;
   }

   public boolean equals(Object obj) {
      // Only names are compared, so fields with equal names but different sources, types or
      // visibility count as equal.
      return obj instanceof DataRef && getName().equals(((DataRef) obj).getName());
   }

   public int hashCode() {
      // The name is null only when the entity is empty and the attribute is null, which gives 0.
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
   private int order = 0;
   private boolean visible = true;
   private String source;
   private String sourcePrefix;
   /**
    * Stays -1 until setSourceType is called.
    */
   private int sourceType = -1;
}
