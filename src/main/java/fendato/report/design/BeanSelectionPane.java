package fendato.report.design;

import fendato.report.LibManager;
import fendato.report.ReportLog;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is front end for the bean selection in the report library.
 */
public class BeanSelectionPane extends ComponentSelectionPane {
   /**
    * Show the pane.
    */
   public static String[] show(Frame fa, String title, boolean edit) {
      // Builds the pane and shows it through the parent class. The result is whatever the parent's
      // show returns.
      return show(fa, title, edit, new BeanSelectionPane(title, edit));
   }

   /**
    * Show the pane.
    */
   public static String[] show(Frame fa, String title, boolean edit, boolean lock) {
      return show(fa, title, edit, new BeanSelectionPane(title, edit, lock));
   }

   /**
    * Create a new instance of BeanSelectionPane.
    * @param edit the edit mode of component.
    */
   public BeanSelectionPane(String title, boolean edit, boolean lock) {
      super(title, edit, lock);
   }

   /**
    * Create a new instance of BeanSelectionPane.
    * @param edit the edit mode of component.
    */
   public BeanSelectionPane(String title, boolean edit) {
      super(title, edit);
   }

   /**
    * Get the name of the component type.
    */
   protected String getType() {
      return "Report Bean";
   }

   /**
    * Get the lock type used by this pane, or null if locking is off.
    */
   protected String getLockType() {
      // Locking uses the "bean" type only when the pane was created with lock set.
      return isLock() ? "bean" : null;
   }

   /**
    * Set the comment of the selected bean.
    * @param name the name of the bean.
    * @param anno the comment of the bean.
    */
   protected void setComment(String name, String anno) {
      try {
         LibManager lman = LibManager.getManager();

         // The library is refreshed before each change, so the change applies to its current state
         // before saving.
         lman.refresh(false);
         lman.setBeanComment(name, anno);
         lman.save();
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
      }
   }

   /**
    * Get all the bean names.
    * @return the bean names.
    */
   protected String[] getNames() {
      Enumeration beans = LibManager.getManager().getBeans();
      Vector vbeans = new Vector();

      while(beans.hasMoreElements()) {
         vbeans.addElement(beans.nextElement());
      }

      // Keeps the order of the library's enumeration. An empty library gives an empty array.
      String[] b = new String[vbeans.size()];

      vbeans.copyInto(b);
      return b;
   }

   /**
    * Remove the selected beans.
    * @param bnames the selected bean names.
    */
   protected void removeComponents(String[] bnames) {
      LibManager lman = LibManager.getManager();

      lman.refresh(false);

      try {
         // If one removal throws, the rest are skipped and save is not called.
         for(int i = 0; i < bnames.length; i++) {
            lman.removeBean(bnames[i]);
         }

         lman.save();
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
      }
   }

   /**
    * Rename the bean.
    * @param bname the selected bean names.
    * @param nname the new name.
    */
   protected void renameComponent(String bname, String nname) {
      try {
         LibManager lman = LibManager.getManager();
   
         lman.refresh(false);
         lman.renameBean(bname, nname);
         lman.save();
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
      }
   }

   /**
    * Get the comment of the selected bean.
    * @param name the bean name.
    * @return the comment of the bean.
    */
   protected String getComment(String name) {
      return LibManager.getManager().getBeanComment(name);
   }

   /**
    * Get the selected bean names.
    * @return the selected bean names.
    */
   public String[] getSelectedBeans() {
      return getSelectedComponents();
   }
}
