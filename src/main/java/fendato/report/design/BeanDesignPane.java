package fendato.report.design;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import javax.swing.JOptionPane;

/**
 * BeanDesignPane, a tab to edit the report object.
 */
public class BeanDesignPane extends StyleDesignPane implements BeanDesignView
{
   /**
    * Print a report sheet.
    * @param report ReportSheet contains the information of the report.
    */
   public void print(ReportSheet report) {
      xsheet = (BeanSheet) report;

      super.print(report);
   }

   /**
    * Set the file name.
    */
   public void setFileName(String fname) {
      this.beanName = fname;
   }

   /**
    * Get the file name.
    */
   public String getFileName() {
      return beanName;
   }

   /**
    * Set data source target.
    */
   public void setTarget(int target) {
   }

   protected String getLockType() {
      return "bean";
   }

   /**
    * Save current file that is being viewed.
    * @return path of saved file.
    */
   public String save() {
      // A bean without a name must get one through saveAs first.
      if(beanName == null) {
         return saveAs();
      }

      // Text and cell editing in progress are stopped before the report is cloned.
      textEditor.stop();
      cellEditor.stop();

      try {
         LibManager libmgr = LibManager.getManager();
         libmgr.refresh(false);
         // A clone is saved, so the property, mode and data changes below do not touch the report
         // being edited.
         BeanSheet xsheet = (BeanSheet) ((BeanSheet) getReport()).clone();

         setReportProperties(xsheet);
         xsheet.setReportMode(1);
         refreshReportData(xsheet);
         xsheet.syncBeanPropertyDefinitions();

         libmgr.setBean(beanName, xsheet);
         libmgr.save();
         setChanged(false);
         return beanName;
      }
      catch(Exception e) {
         // On failure the error is logged and null is returned. The changed flag stays set.
         ReportLog.print(e, ReportLog.ERROR);
         return null;
      }
   }

   /**
    * Save the file as a different name.
    * @return path of the saved file.
    */
   public String saveAs() {
      String[] nameResults = BeanSelectionPane.show(
         Common2D.findFrame(this), beanName, false, true);
      // Exactly one selected name is accepted. Anything else cancels the save.
      String newName = (nameResults.length == 1) ? nameResults[0] : null;

      if(newName != null && !newName.trim().equals("")) {
         String oldName = LibManager.getManager().findBeanName(newName);

         // When the name matches a stored bean, the stored name is used so that bean is
         // overwritten. Declining releases the lock on newName and cancels.
         if(oldName != null) { // file already exists, overwrite?
            int choice = GuiTool.showConfirmDialog(this, confirmMsg,
               catalog.getString("Save as"), JOptionPane.YES_NO_OPTION);

            if(choice != JOptionPane.YES_OPTION) {
               unlock(newName);
               return null;
            }
            else {
               newName = oldName;
            }
         }

         // The lock on the previous name is released before the pane switches to newName.
         unlock(beanName);

         if(beanName != null) {
            print((BeanSheet) ((BeanSheet) getReport()).clone());
         }

         beanName = newName;
         return save();
      }

      return null;
   }

   BeanSheet xsheet = null;
   private String beanName = null;
   private Catalog catalog = Catalog.getCatalog();
   private String confirmMsg =
      catalog.getString("designer.beanDesignPane.sameNameAlert");
}
