package fendato.report.bean;

import fendato.report.BeanSheet;
import fendato.report.ReportElement;
import fendato.report.ReportLog;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * The properties of report elements as beans: the bean info of an element class (the designer's
 * bean info of its element type, else the introspected one), and the properties a report bean
 * may pass on to its elements.
 */
public class BeanUtil {
   /**
    * The bean info of an element class: the bean info named after its element type (e.g.
    * TextElementBeanInfo for TextElementDef), else of its super class, else introspected.
    */
   public static BeanInfo getBeanInfo(Class cls) {
      for(Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
         String name = c.getSimpleName();

         if(name.endsWith("Def")) {
            name = name.substring(0, name.length() - 3);
         }

         try {
            return (BeanInfo) Class.forName(INFO_PACKAGE + name + "BeanInfo")
               .getDeclaredConstructor().newInstance();
         }
         catch(ClassNotFoundException ex) {
            // no bean info of this type: try the super class
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }

      try {
         // the property views edit plain properties, not indexed ones (an edit region's elements)
         PropertyDescriptor[] descs = java.util.Arrays.stream(
            Introspector.getBeanInfo(cls).getPropertyDescriptors())
            .filter(desc -> desc.getPropertyType() != null).toArray(PropertyDescriptor[]::new);
         return new java.beans.SimpleBeanInfo() {
            public PropertyDescriptor[] getPropertyDescriptors() {
               return descs;
            }
         };
      }
      catch(Exception ex) {
         ReportLog.print(ex);
         return null;
      }
   }

   /**
    * The descriptor of a property of an object, or null.
    */
   public static PropertyDescriptor getPropertyDescriptor(Object obj, String name) {
      BeanInfo info = obj == null ? null : getBeanInfo(obj.getClass());
      PropertyDescriptor[] descs = info == null ? null : info.getPropertyDescriptors();

      for(int i = 0; descs != null && i < descs.length; i++) {
         if(descs[i].getName().equals(name)) {
            return descs[i];
         }
      }

      return null;
   }

   /**
    * The descriptor of a property of an element of a report bean, or null.
    */
   public static ElementPropertyDescriptor getPropertyDescriptor(BeanSheet bean, String elemID,
                                                                 String name)
   {
      ReportElement elem = bean == null ? null : bean.getElement(elemID);
      PropertyDescriptor desc = getPropertyDescriptor(elem, name);

      try {
         return desc == null ? null : new ElementPropertyDescriptor(elemID, desc);
      }
      catch(Exception ex) {
         ReportLog.print(ex);
         return null;
      }
   }

   /**
    * True if an element has a property that can be read and written.
    * @param bean true for a property a report bean passes on: it must not be the ID.
    */
   public static boolean isPropertySupported(Object elem, String name, boolean bean) {
      PropertyDescriptor desc = getPropertyDescriptor(elem, name);

      if(desc == null || desc.getReadMethod() == null || desc.getWriteMethod() == null) {
         return false;
      }

      return !bean || !"ID".equalsIgnoreCase(name);
   }

   private static final String INFO_PACKAGE = "fendato.report.design.ide.";
}
