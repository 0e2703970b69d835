/*
 * Adds border, shape, corner, justification, text, alignment and padding properties on top of
 * those from the painter element. Editor classes are loaded by name once and cached in this
 * class's static fields. These fields hide the inherited fields of the same name. So even after
 * the superclass constructor has filled its own insets cache, this class still loads
 * InsetsPropertyEditor the first time through.
 */
package fendato.report.design.ide;

public class TextBoxElementBeanInfo extends PainterElementBeanInfo {
   public TextBoxElementBeanInfo() {
      super();
      // The superclass constructor has already run here, so every inherited property has been
      // added before Border.
      addProperty("Border", linePropertyEditorClass == null ?
		  (linePropertyEditorClass =
		   loadClass("fendato.report.design.ide.LinePropertyEditor")) :
		  linePropertyEditorClass);
      addProperty("BorderColor", colorPropertyEditorClass == null ?
		  (colorPropertyEditorClass =
		   loadClass("fendato.report.design.ide.ColorPropertyEditor")) :
		  colorPropertyEditorClass);
      addProperty("Borders", bordersPropertyEditorClass == null ?
		  (bordersPropertyEditorClass =
		   loadClass("fendato.report.design.ide.BordersPropertyEditor")) :
		  bordersPropertyEditorClass);
      addProperty("Shadow", null);
      addProperty("Shape", textBoxShapePropertyEditorClass == null ?
		  (textBoxShapePropertyEditorClass =
		   loadClass("fendato.report.design.ide.TextBoxShapePropertyEditor")) :
		  textBoxShapePropertyEditorClass);
      addProperty("CornerSize", dimensionPropertyEditorClass == null ?
		  (dimensionPropertyEditorClass =
		   loadClass("fendato.report.design.ide.DimensionPropertyEditor")) :
		  dimensionPropertyEditorClass);
      addProperty("Justify", null);
      addProperty("Text", null);
      addProperty("TextAlignment", combinedAlignmentPropertyEditorClass == null ?
		  (combinedAlignmentPropertyEditorClass =
		   loadClass("fendato.report.design.ide.CombinedAlignmentPropertyEditor")) :
		  combinedAlignmentPropertyEditorClass);
      // Padding uses the same insets editor as the Margin property from the superclass, but reads
      // this class's own cache field.
      addProperty("Padding", insetsPropertyEditorClass == null ?
		  (insetsPropertyEditorClass =
		   loadClass("fendato.report.design.ide.InsetsPropertyEditor")) :
		  insetsPropertyEditorClass);
   }

   /**
    * Hides the inherited loadClass with the same behaviour. A missing class throws
    * NoClassDefFoundError.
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
    * Because these static fields are redeclared, colorPropertyEditorClass and
    * insetsPropertyEditorClass here are distinct from the superclass caches.
    */
   static Class linePropertyEditorClass;
   static Class colorPropertyEditorClass;
   static Class bordersPropertyEditorClass;
   static Class textBoxShapePropertyEditorClass;
   static Class dimensionPropertyEditorClass;
   static Class combinedAlignmentPropertyEditorClass;
   static Class insetsPropertyEditorClass;
}
