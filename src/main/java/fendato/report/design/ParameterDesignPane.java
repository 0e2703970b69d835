/*
 * Designer pane that loads a parameter sheet through print and stores it in the library manager
 * under a name. save uses the current name, and turns into saveAs when no name has been set.
 * saveAs asks for a name, confirms overwriting an existing one, reloads a clone and then calls
 * save. Both paths reject sheets failing isValid with a warning dialog.
 */
package fendato.report.design;

import fendato.report.LibManager;
import fendato.report.ParameterSheet;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import javax.swing.JOptionPane;

/**
 * ParameterDesignPane, parameter sheet designer pane.
 */
public class ParameterDesignPane extends TabularDesignPane
   implements ParameterDesignView
{
   /**
    * Load report in to the pane.
    * @param sheet report sheet to load.
    */
   @Override
    public void print(ReportSheet sheet) {
      // The cast allows only ParameterSheet instances, and xsheet is set before the superclass
      // loads the sheet.
      xsheet = (ParameterSheet) sheet;
      super.print(sheet);
   }

   /**
    * Set the parameter sheet name.
    */
   public void setFileName(String name) {
      this.paramName = name;
   }

   /**
    * Get the lock type of this pane.
    */
   @Override
   protected String getLockType() {
      return "parameter_sheet";
   }
 
   /**
    * Get the name of the parameter sheet.
    */
   public String getFileName() {
      return paramName;
   }
   
   /**
    * Set target type. No implementation.
    */
   public void setTarget(int target) {
   }
   
   /**
    * Save parameter sheet.
    */
   public String save() {
      if(paramName == null) {
         return saveAs();
      }

      textEditor.stop();
      cellEditor.stop();

      try {
         LibManager lm = LibManager.getManager();
         ParameterSheet psheet = (ParameterSheet) getReport();

         if(!validateParameterSheet(psheet)) {
            return null;
         }

         lm.refresh(false);

         // A clone is stored, so the mode change and data refresh below affect only the saved
         // copy, not the sheet being edited.
         ParameterSheet sheet = (ParameterSheet) psheet.clone();
         sheet.setReportMode(1);
         refreshReportData(sheet);
         lm.setParameterSheet(paramName, sheet);
         lm.save();

         // The changed flag is cleared only after the manager save returns; an exception skips it,
         // is logged and yields null.
         setChanged(false);
         return paramName;
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
      }

      return null;
   }

   /**
    * Save parameter sheet as a new name.
    */
   public String saveAs() {
      String[] names = ParameterSelectionPane.show(Common2D.findFrame(this), paramName, false, true);
      // Anything other than exactly one selected name counts as a cancel.
      String name = names.length == 1 ? names[0] : null;

      if(name == null || name.trim().equals("")) {
         return null;
      }

      String ename = LibManager.getManager().findParameterSheetName(name);

      if(ename != null) {
         int option = GuiTool.showConfirmDialog(this, confirmMsg, catalog.getString(
            "Save as"), JOptionPane.YES_NO_OPTION);

         // Declining the overwrite releases the chosen name and asks again, recursing until a new
         // name, an accepted overwrite or a cancel.
         if(option != JOptionPane.YES_OPTION) {
            unlock(name);
            return saveAs();
         }

         name = ename;
      }

      unlock(paramName);
      paramName = name;

      ParameterSheet psheet = (ParameterSheet) getReport();

      if(!validateParameterSheet(psheet)) {
         return null;
      }

      // Reloading a clone detaches the pane from the sheet it was editing; save then finds
      // paramName set and does not loop back here.
      print((ParameterSheet) psheet.clone());
      return save();
   }

   private boolean validateParameterSheet(ParameterSheet psheet) {
      if(!psheet.isValid()) {
         GuiTool.showMessageDialog(this, catalog.getString("designer.parameter.invalidLevel"),
                                   catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
         return false;
      }

      return true;
   }

   ParameterSheet xsheet = null;
   private String paramName = null;
   private Catalog catalog = Catalog.getCatalog();
   private String confirmMsg = catalog.getString("designer.parameter.paramPageNameExists");
}
