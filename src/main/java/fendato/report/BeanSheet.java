package fendato.report;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A report bean: a reusable group of elements kept in the library, placed in reports by name.
 * Its bean properties set properties of its elements from the report it is placed in.
 */
public class BeanSheet extends StyleSheet {
   public String getReportType() {
      return "Bean";
   }

   /**
    * The names of the bean properties.
    */
   public Enumeration getBeanPropertyDefinitions() {
      return new Vector(defs.keySet()).elements();
   }

   public BeanPropertyDefinition getBeanPropertyDefinition(String name) {
      return (BeanPropertyDefinition) defs.get(name);
   }

   public void setBeanPropertyDefinition(String name, BeanPropertyDefinition def) {
      defs.put(name, def);
   }

   public void removeAllBeanPropertyDefinitions() {
      defs.clear();
   }

   /**
    * Drop the bean properties whose element is no longer in the bean.
    */
   public void syncBeanPropertyDefinitions() {
      for(Enumeration e = new Vector(defs.keySet()).elements(); e.hasMoreElements();) {
         Object name = e.nextElement();
         BeanPropertyDefinition def = (BeanPropertyDefinition) defs.get(name);

         if(getElement(def.getElementID()) == null) {
            defs.remove(name);
         }
      }
   }

   /**
    * The report's settings and the bean properties, which a template keeps.
    */
   public Hashtable getSettings() {
      Hashtable map = super.getSettings();
      map.put("beanProperties", defs.clone());
      return map;
   }

   public void setSettings(Hashtable map) {
      super.setSettings(map);
      defs = (Hashtable) ((Hashtable) map.getOrDefault("beanProperties", defs)).clone();
   }

   public Object clone() {
      BeanSheet sheet = (BeanSheet) super.clone();
      sheet.defs = (Hashtable) defs.clone();
      return sheet;
   }

   private Hashtable defs = new Hashtable();
}
