/*
 * Adds one TOC property whose editor class is loaded by name on first construction.
 */
package fendato.report.design.ide;

public class TOCElementBeanInfo extends BaseBeanInfo {
   public TOCElementBeanInfo() {
      super();
      addProperty("TOC", tocPropertyEditorClass == null ?
		  (tocPropertyEditorClass =
		   loadClass("fendato.report.design.ide.TOCPropertyEditor")) :
		  tocPropertyEditorClass);
   }

   /**
    * A missing editor class becomes a NoClassDefFoundError thrown from the constructor.
    */
   static Class loadClass(String name) {
      try {
	 return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static Class tocPropertyEditorClass;
}
