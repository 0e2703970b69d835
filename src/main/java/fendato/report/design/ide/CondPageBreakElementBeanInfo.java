package fendato.report.design.ide;

/**
 * CondPageBreakElementBeanInfo is bean information for conditional
 * page break.
 */
public class CondPageBreakElementBeanInfo extends BaseBeanInfo {
   /**
    * Create a CondPageBreakElementBeanInfo.
    */
   public CondPageBreakElementBeanInfo() {
      super();
      // Listed along with ID and Visible from BaseBeanInfo.
      addProperty("CondHeight", null);
   }
}
