package fendato.report.design.ide;

/**
 * FieldElementBeanInfo base for field components.
 */
public class FieldElementBeanInfo extends PainterElementBeanInfo {
   /**
    * Create a FieldElementBeanInfo.
    */
   public FieldElementBeanInfo() {
      // These are shared by every field element and are kept in sorted order whatever the call
      // order.
      addProperty("Name", null);
      addProperty("Form", null);
   }
}
