/*
 * Extends the text element's property set with a Level property edited by the heading level
 * editor. That class is loaded by name once and cached statically for later instances.
 */
package fendato.report.design.ide;

/**
 * HeadingElementBeanInfo is a bean information for heading.
 */
public class HeadingElementBeanInfo extends TextElementBeanInfo {
   /**
    * Create a HeadingElementBeanInfo.
    */
   public HeadingElementBeanInfo() {
      super();
      addProperty("Level", headingLevelPropertyEditorClass == null ?
         (headingLevelPropertyEditorClass =
         loadClass("fendato.report.design.ide.HeadingLevelPropertyEditor"))
         : headingLevelPropertyEditorClass);
   }

   static Class loadClass(String name) {
      try {
	return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
	// A missing editor class surfaces as an Error thrown out of the constructor.
	throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   static Class headingLevelPropertyEditorClass = null;
}
