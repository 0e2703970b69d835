/*
 * Adds a single Space property without an editor class.
 */
package fendato.report.design.ide;

public class SpaceElementBeanInfo extends BaseBeanInfo {
   public SpaceElementBeanInfo() {
      super();
      addProperty("Space", null);
   }
}
