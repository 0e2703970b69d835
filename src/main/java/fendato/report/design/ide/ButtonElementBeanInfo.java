package fendato.report.design.ide;

/**
 * ButtonElementBeanInfo is the bean information for button component.
 */
public class ButtonElementBeanInfo extends FieldElementBeanInfo {
   /**
    * Create a ButtonElementBeanInfo.
    */
   public ButtonElementBeanInfo() {
      // Listed along with Name, Form and the inherited properties.
      addProperty("Text", null);
   }
}
