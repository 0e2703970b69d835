/*
 * Adds fill style, tab stops, text, advance, justification, orphan-control and hyperlink
 * properties after those from the report element. The three that have editors load them by name
 * once and keep them in static fields.
 */
package fendato.report.design.ide;

public class TextElementBeanInfo extends ReportElementBeanInfo {
   public TextElementBeanInfo() {
      super();
      // Loads LinePropertyEditor only while this class's cache is null, then stores it for later
      // instances.
      addProperty("FillStyle", linePropertyEditorClass == null ?
		  (linePropertyEditorClass =
		   loadClass("fendato.report.design.ide.LinePropertyEditor")) :
		  linePropertyEditorClass);
      addProperty("TabStops", doubleArrayPropertyEditorClass == null ?
		  (doubleArrayPropertyEditorClass =
		   loadClass("fendato.report.design.ide.DoubleArrayPropertyEditor")) :
		  doubleArrayPropertyEditorClass);
      addProperty("Text", null);
      addProperty("TextAdvance", null);
      addProperty("Justify", null);
      addProperty("OrphanControl", null);
      addProperty("Hyperlink", hyperlinkPropertyEditorClass == null ?
		  (hyperlinkPropertyEditorClass =
		   loadClass("fendato.report.design.ide.HyperlinkPropertyEditor")) :
		  hyperlinkPropertyEditorClass);
   }

   /**
    * Rethrows a missing class as the unchecked NoClassDefFoundError.
    */
   static Class loadClass(String name) {
      try {
	 return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Separate from other classes' fields of the same name, so each class loads its own copy.
    */
   static Class linePropertyEditorClass;
   static Class doubleArrayPropertyEditorClass;
   static Class hyperlinkPropertyEditorClass;
}
