package fendato.report.design.ide;

/**
 * DateComboElementBeanInfo is a bean information for date combo.
 */
public class DateComboElementBeanInfo extends FieldElementBeanInfo {
   /**
    * Create a DateComboElementBeanInfo.
    */
   public DateComboElementBeanInfo() {
      super();
      // Listed along with Name, Form and the inherited properties.
      addProperty("Date", null);
   }
}
