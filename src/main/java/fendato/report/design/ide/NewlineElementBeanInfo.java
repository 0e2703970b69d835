package fendato.report.design.ide;

/**
 * NewlineElementBeanInfo is a bean information for newline.
 */
public class NewlineElementBeanInfo extends BaseBeanInfo {
   /**
    * Create a NewlineElementBeanInfo.
    */
   public NewlineElementBeanInfo() {
      // Listed along with ID and Visible from BaseBeanInfo.
      addProperty("Count", null);
   }
}
