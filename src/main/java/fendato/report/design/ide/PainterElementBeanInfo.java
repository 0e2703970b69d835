/*
 * Adds margin, size, wrapping, layout, anchor and hyperlink properties on top of the ones
 * ReportElementBeanInfo adds, each paired with an editor class. The superclass constructor runs
 * first, so the inherited properties go in before these. Each editor class is loaded by name the
 * first time any instance is built and cached in a static field, so later constructions reuse the
 * same Class objects.
 */
package fendato.report.design.ide;

public class PainterElementBeanInfo extends ReportElementBeanInfo {
   public PainterElementBeanInfo() {
      super();

      // Each ternary loads the editor only while its cache field is still null and stores the
      // result in the same expression, so the second instance skips Class.forName entirely.
      addProperty("Margin", insetsPropertyEditorClass == null ?
		  (insetsPropertyEditorClass =
		   loadClass("fendato.report.design.ide.InsetsPropertyEditor")) :
		  insetsPropertyEditorClass);
      addProperty("Size", sizePropertyEditorClass == null ?
		  (sizePropertyEditorClass =
		   loadClass("fendato.report.design.ide.SizePropertyEditor")) :
		  sizePropertyEditorClass);
      addProperty("Wrapping", wrappingPropertyEditorClass == null ?
		  (wrappingPropertyEditorClass =
		   loadClass("fendato.report.design.ide.WrappingPropertyEditor")) :
		  wrappingPropertyEditorClass);
      addProperty("Layout", painterLayoutPropertyEditorClass == null ?
		  (painterLayoutPropertyEditorClass =
		   loadClass("fendato.report.design.ide.PainterLayoutPropertyEditor")) :
		  painterLayoutPropertyEditorClass);
      addProperty("Anchor", positionPropertyEditorClass == null ?
		  (positionPropertyEditorClass =
		   loadClass("fendato.report.design.ide.PositionPropertyEditor")) :
		  positionPropertyEditorClass);
      addProperty("Hyperlink", hyperlinkPropertyEditorClass == null ?
		  (hyperlinkPropertyEditorClass =
		   loadClass("fendato.report.design.ide.HyperlinkPropertyEditor")) :
		  hyperlinkPropertyEditorClass);
   }

   /**
    * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so a
    * missing editor class aborts the constructor without needing a throws clause.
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
    * Static caches that stay null until the first constructor call fills them.
    */
   static Class insetsPropertyEditorClass;
   static Class sizePropertyEditorClass;
   static Class wrappingPropertyEditorClass;
   static Class painterLayoutPropertyEditorClass;
   static Class positionPropertyEditorClass;
   static Class hyperlinkPropertyEditorClass;
}
