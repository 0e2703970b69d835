/*
 * Adds text, column and row properties, none with an editor class.
 */
package fendato.report.design.ide;

public class TextAreaElementBeanInfo extends FieldElementBeanInfo {
   public TextAreaElementBeanInfo() {
      super();
      addProperty("Text", null);
      addProperty("Cols", null);
      addProperty("Rows", null);
   }
}
