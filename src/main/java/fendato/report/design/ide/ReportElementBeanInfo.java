/*
 * Adds alignment, indent, font, colour, spacing and keep-with-next settings, plus a target
 * property, for report elements, and serves as the base for several other bean infos. Properties
 * passed null get no editor class. Those with an editor load it once by name and keep it in a
 * static field.
 */
package fendato.report.design.ide;

public class ReportElementBeanInfo extends BaseBeanInfo {
   public ReportElementBeanInfo() {
      super();
      addProperty("Alignment", horizontalAlignmentPropertyEditorClass == null ?
		  (horizontalAlignmentPropertyEditorClass =
		   loadClass("fendato.report.design.ide.HorizontalAlignmentPropertyEditor")) :
		  horizontalAlignmentPropertyEditorClass);
      addProperty("Indent", null);
      addProperty("Font", fontPropertyEditorClass == null ?
		  (fontPropertyEditorClass =
		   loadClass("fendato.report.design.ide.FontPropertyEditor")) :
		  fontPropertyEditorClass);
      addProperty("Foreground", colorPropertyEditorClass == null ?
		  (colorPropertyEditorClass =
		   loadClass("fendato.report.design.ide.ColorPropertyEditor")) :
		  colorPropertyEditorClass);
      // By this point Foreground has already filled colorPropertyEditorClass, so Background takes
      // the cached class and forName is not called again.
      addProperty("Background", colorPropertyEditorClass == null ?
		  (colorPropertyEditorClass =
		   loadClass("fendato.report.design.ide.ColorPropertyEditor")) :
		  colorPropertyEditorClass);
      addProperty("Spacing", null);
      addProperty("KeepWithNext", null);
      addProperty("Target", null);
   }

   /**
    * A missing editor class surfaces as NoClassDefFoundError thrown from the constructor.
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
    * Static caches filled on first construction. The Foreground and Background properties share
    * the colour one.
    */
   static Class horizontalAlignmentPropertyEditorClass;
   static Class fontPropertyEditorClass;
   static Class colorPropertyEditorClass;
}
