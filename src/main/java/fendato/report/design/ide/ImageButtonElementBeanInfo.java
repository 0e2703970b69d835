/*
 * Adds a Resource property, edited with the resource editor, to the field element's properties.
 * The editor class is cached in a static field after its first lookup.
 */
package fendato.report.design.ide;

/**
 * ImageButtonElementBeanInfo is a BeanInfo for ImageButtonElement in the
 * GUI.
 */
public class ImageButtonElementBeanInfo extends FieldElementBeanInfo {
   /**
    * Create a ImageButtonElementBeanInfo.
    */
   public ImageButtonElementBeanInfo() {
      // There is no explicit super() call, but Java still runs the parent constructors first, so
      // the described class is set before this call.
      addProperty("Resource", resourcePropertyEditorClass == null ?
         (resourcePropertyEditorClass =
         loadClass("fendato.report.design.ide.ResourcePropertyEditor"))
         : resourcePropertyEditorClass);
   }

   static Class loadClass(String name) {
      try {
	return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
	throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   static Class resourcePropertyEditorClass = null;
}
