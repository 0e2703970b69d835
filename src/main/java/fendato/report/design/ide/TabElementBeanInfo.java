/*
 * Adds fill style, tab stop and right-tab properties. The first two load their editor classes by
 * name once and cache them in static fields.
 */
package fendato.report.design.ide;

public class TabElementBeanInfo extends BaseBeanInfo {
   public TabElementBeanInfo() {
      super();
      // The cache is checked and assigned within one expression, so forName runs only while the
      // field is null.
      addProperty("FillStyle", linePropertyEditorClass == null ?
		  (linePropertyEditorClass =
		   loadClass("fendato.report.design.ide.LinePropertyEditor")) :
		  linePropertyEditorClass);
      addProperty("TabStops", doubleArrayPropertyEditorClass == null ?
		  (doubleArrayPropertyEditorClass =
		   loadClass("fendato.report.design.ide.DoubleArrayPropertyEditor")) :
		  doubleArrayPropertyEditorClass);
      addProperty("RightTab", null);
   }

   /**
    * Converts ClassNotFoundException into the unchecked NoClassDefFoundError.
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
   static Class doubleArrayPropertyEditorClass;
}
