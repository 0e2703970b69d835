package fendato.report.design.ide;

import fendato.report.ReportLog;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * BaseBeanInfo is a BeanInfo base for report element type in the GUI.
 */
public class BaseBeanInfo extends SimpleBeanInfo {
   /**
    * Create a BaseBeanInfo.
    */
   public BaseBeanInfo() {
      // Derives the described class from this class's simple name, e.g. ChartElementBeanInfo
      // becomes fendato.report.internal.ChartElementDef.
      String cls = getClass().getName();
      cls = cls.substring(cls.lastIndexOf('.') + 1);
      // strip the "BeanInfo" suffix
      cls = cls.substring(0, cls.length() - 8);
      String prefix = "fendato.report.internal.";
      cls = prefix + cls + "Def";

      // If the class cannot be found, the error is logged and clazz stays null for every later
      // addProperty call.
      try {
         clazz = Class.forName(cls);
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }

      // Every element type lists ID and Visible, and subclass constructors add theirs after this.
      addProperty("ID", null);
      addProperty("Visible", null);
   }

   /**
    * Add property.
    * @param name property name.
    * @param cls property editor class.
    */
   public void addProperty(String name, Class cls) {
      try {
         // Requires matching accessors on clazz; otherwise the exception is logged and the
         // property is skipped.
         PropertyDescriptor desc = new PropertyDescriptor(name, clazz);
         
         if(cls != null) {
            desc.setPropertyEditorClass(cls);
         }

         // Insertion keeps props sorted by name, and an equal name goes after the existing one, so
         // a duplicate is kept twice.
         if(props.size() > 0) {
            int idx = 0;
            
            while(idx < props.size() && name.compareTo(
                  ((PropertyDescriptor) props.elementAt(idx)).getName()) >= 0)
            {
               idx++;
            }

            props.insertElementAt(desc, idx);
         }
         else {
            props.addElement(desc);
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }
   }

   /**
    * Get the property descriptors.
    */
   public PropertyDescriptor[] getPropertyDescriptors() {
      PropertyDescriptor[] arr = new PropertyDescriptor[props.size()];
      props.copyInto(arr);
      return arr;
   }

   Vector props = new Vector();
   Class clazz = null;
}
