/*
 * Adds a line-style property with a lazily loaded editor, and an advance property without an
 * editor class.
 */
package fendato.report.design.ide;

public class SeparatorElementBeanInfo extends BaseBeanInfo {
   public SeparatorElementBeanInfo() {
      super();
      addProperty("Style", linePropertyEditorClass == null ?
		  (linePropertyEditorClass =
		   loadClass("fendato.report.design.ide.LinePropertyEditor")) :
		  linePropertyEditorClass);
      addProperty("SeparatorAdvance", null);
   }

   /**
    * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError.
    */
   static Class loadClass(String name) {
      try {
	 return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static Class linePropertyEditorClass;
}
