package fendato.uql.erm;

import java.util.EventObject;

/**
 * A change of an entity or attribute of a logical model.
 */
public class DataModelEvent extends EventObject {
   public DataModelEvent(Object source, String entity) {
      this(source, entity, null);
   }

   public DataModelEvent(Object source, String entity, String attribute) {
      super(source);
      this.entity = entity;
      this.attribute = attribute;
   }

   public String getEntity() {
      return entity;
   }

   public String getAttribute() {
      return attribute;
   }

   /**
    * The entity's name before it was renamed.
    */
   public String getOriginalEntity() {
      return original;
   }

   public void setOriginalEntity(String original) {
      this.original = original;
   }

   public int getAttributeIndex() {
      return index;
   }

   public void setAttributeIndex(int index) {
      this.index = index;
   }

   /**
    * The name of the changed property.
    */
   public String getPropertyName() {
      return property;
   }

   public void setPropertyName(String property) {
      this.property = property;
   }

   private final String entity;
   private final String attribute;
   private String original;
   private String property;
   private int index = -1;
}
