/*
 * Adds a Layout property, edited with the table layout editor, on top of the report element
 * parent's properties. The editor class is loaded by name on the first construction and kept in a
 * static field.
 */
package fendato.report.design.ide;

/**
 * FormElementBeanInfo is a bean information for form.
 */
public class FormElementBeanInfo extends ReportElementBeanInfo {
   /**
    * Create a FormElementBeanInfo.
    */
   public FormElementBeanInfo() {
      super();
      addProperty("Layout", tableLayoutPropertyEditorClass == null ?
         (tableLayoutPropertyEditorClass =
         loadClass("fendato.report.design.ide.TableLayoutPropertyEditor"))
         : tableLayoutPropertyEditorClass);
   }

   static Class loadClass(String name) {
      try {
	return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
	throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   static Class tableLayoutPropertyEditorClass = null;
}
