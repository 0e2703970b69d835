package fendato.report.design.ide;

/**
 * BeanElementBeanInfo is a bean information for bean.
 */
public class BeanElementBeanInfo extends BaseBeanInfo {
   /**
    * Creates a new instance.
    */
   public BeanElementBeanInfo() {
      // Listed along with ID and Visible from BaseBeanInfo.
      addProperty("BeanName", null);
   }
}
