/*
 * Adds text and column properties, neither with an editor class.
 */
package fendato.report.design.ide;

public class TextFieldElementBeanInfo extends FieldElementBeanInfo {
   public TextFieldElementBeanInfo() {
      super();
      addProperty("Text", null);
      addProperty("Cols", null);
   }
}
