package fendato.report.bean;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * A property of an element of a report bean: the element's ID and the property's descriptor.
 */
public class ElementPropertyDescriptor extends PropertyDescriptor {
   public ElementPropertyDescriptor(String elemID, PropertyDescriptor desc)
      throws IntrospectionException
   {
      super(desc.getName(), desc.getReadMethod(), desc.getWriteMethod());
      this.elemID = elemID;
      setPropertyEditorClass(desc.getPropertyEditorClass());
      setDisplayName(desc.getDisplayName());
   }

   public String getElementID() {
      return elemID;
   }

   private String elemID;
}
