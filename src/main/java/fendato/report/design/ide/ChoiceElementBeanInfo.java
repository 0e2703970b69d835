/*
 * Adds the choice element's list and selection properties to those of its field parent. Choices
 * and Values are both edited as string arrays.
 */
package fendato.report.design.ide;

/**
 * ChoiceElementBeanInfo is a BeanInfo for choice input used in form.
 */
public class ChoiceElementBeanInfo extends FieldElementBeanInfo {
   /**
    * Create a ChoiceElementBeanInfo.
    */
   public ChoiceElementBeanInfo() {
      super();
      addProperty("Choices", stringArrayPropertyEditorClass == null ?
         (stringArrayPropertyEditorClass =
         loadClass("fendato.report.design.ide.StringArrayPropertyEditor"))
         : stringArrayPropertyEditorClass);
      // Takes the cached branch once Choices has loaded the string-array editor, so both
      // properties get the same class.
      addProperty("Values", stringArrayPropertyEditorClass == null ?
         (stringArrayPropertyEditorClass =
         loadClass("fendato.report.design.ide.StringArrayPropertyEditor"))
         : stringArrayPropertyEditorClass);
      addProperty("SelectedItem", null);
   }

   static Class loadClass(String name) {
      try {
	return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
	throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   static Class stringArrayPropertyEditorClass = null;
}
