/*
 * Names a library bean in the "beanName" attribute and keeps this element's bean property values
 * in a Hashtable stored as the "beanProperties" attribute. getBean looks the name up through the
 * library manager on each call instead of keeping the bean.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.BeanElement;

/**
 * An element that shows a report bean of the library.
 */
public class BeanElementDef extends BaseElement implements BeanElement {
   public BeanElementDef() {
   }

   public BeanElementDef(ReportSheet report) {
      super(report);
   }

   public BeanElementDef(ReportSheet report, String bean) {
      super(report);
      setBeanName(bean);
   }

   public String getBeanName() {
      return getString("beanName");
   }

   public void setBeanName(String val) {
      setAttr("beanName", val);
   }

   /**
    * The bean of the library the element shows, or null.
    */
   public fendato.report.BeanSheet getBean() {
      return getBeanName() == null ? null :
         fendato.report.LibManager.getManager().getBean(getBeanName());
   }

   public Object getBeanProperty(String name) {
      return beanProps().get(name);
   }

   public void setBeanProperty(String name, Object value) {
      // Works on a copy because BaseElement.clone copies the attribute table but not the values in
      // it, so a cloned element shares this map; storing a new map leaves the other element's
      // properties unchanged.
      java.util.Hashtable map = (java.util.Hashtable) beanProps().clone();

      if(value == null) {
         map.remove(name);
      }
      else {
         map.put(name, value);
      }

      setAttr("beanProperties", map);
   }

   public void removeAllBeanProperties() {
      // Once the attribute is removed, beanProps hands back a new empty map.
      setAttr("beanProperties", null);
   }

   private java.util.Hashtable beanProps() {
      Object map = getAttr("beanProperties");
      return map instanceof java.util.Hashtable ? (java.util.Hashtable) map :
         new java.util.Hashtable();
   }
}
