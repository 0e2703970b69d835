package fendato.report;

/**
 * A property of a report bean: the element and the element's property it sets, and its type.
 */
public class BeanPropertyDefinition implements java.io.Serializable {
   public BeanPropertyDefinition(String elemID, String prop, Class type) {
      this.elemID = elemID;
      this.prop = prop;
      this.type = type;
   }

   public String getElementID() {
      return elemID;
   }

   public String getElementProperty() {
      return prop;
   }

   public Class getType() {
      return type;
   }

   public String toString() {
      return elemID + "." + prop;
   }

   private String elemID;
   private String prop;
   private Class type;
}
