package fendato.report.design.ide;

/**
 * CheckBoxElementBeanInfo is a BeanInfo for CheckBoxElement in the
 * gui.
 */
public class CheckBoxElementBeanInfo extends FieldElementBeanInfo {
   /**
    * Create a CheckBoxElementBeanInfo.
    */
   public CheckBoxElementBeanInfo() {
      // Listed along with Name, Form and the inherited properties.
      addProperty("Text", null);
      addProperty("Selected", null);
   }
}
