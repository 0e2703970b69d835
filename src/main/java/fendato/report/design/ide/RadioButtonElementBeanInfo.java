/*
 * Adds a Group property without an editor class to the check box element's properties.
 */
package fendato.report.design.ide;

public class RadioButtonElementBeanInfo extends CheckBoxElementBeanInfo {
   public RadioButtonElementBeanInfo() {
      super();
      addProperty("Group", null);
   }
}
