/*
 * Adds width, layout, padding, advance and orphan-control properties after the inherited report
 * element ones. Layout and padding use editor classes that are loaded once and cached.
 */
package fendato.report.design.ide;

public class TableElementBeanInfo extends ReportElementBeanInfo {
   public TableElementBeanInfo() {
      super();
      addProperty("TableWidth", null);
      addProperty("Layout", tableLayoutPropertyEditorClass == null ?
		  (tableLayoutPropertyEditorClass =
		   loadClass("fendato.report.design.ide.TableLayoutPropertyEditor")) :
		  tableLayoutPropertyEditorClass);
      // This insetsPropertyEditorClass is a separate cache from the one in PainterElementBeanInfo,
      // so each class loads InsetsPropertyEditor on its own.
      addProperty("Padding", insetsPropertyEditorClass == null ?
		  (insetsPropertyEditorClass =
		   loadClass("fendato.report.design.ide.InsetsPropertyEditor")) :
		  insetsPropertyEditorClass);
      addProperty("TableAdvance", null);
      addProperty("OrphanControl", null);
   }

   static Class loadClass(String name) {
      try {
	 return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static Class tableLayoutPropertyEditorClass;
   /**
    * Static caches that stay null until the first constructor call fills them.
    */
   static Class insetsPropertyEditorClass;
}
