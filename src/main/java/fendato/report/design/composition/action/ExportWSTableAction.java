/*
 * Asks the user for a target file, then fires an ExportWSTableEvent through the worksheet context
 * with the chosen absolute path. The format is fixed by the constructor to an Excel type and the
 * "xls" extension. Both the file filter and the suffix check use that extension. A missing suffix
 * is appended, and an existing file needs a Yes/No confirmation. After a file is accepted, its
 * parent folder is stored as the "export.directory" property, which is the same key handed to the
 * file prompt.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.ExportWSTableEvent;
import fendato.report.design.DesignPane;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;
import fendato.util.gui.ReportFileFilter;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * The action of exporting the table data to a file.
 */
public class ExportWSTableAction extends AnalyzerAction {
   /**
    * Construct an action to export the data component.
    */
   public ExportWSTableAction(WSContext context, String name) {
      super("Export", "/fendato/report/design/composition/images/export.gif", ' ');

      this.context = context;
      this.name = name;
      // type supplies the dialog title and the filter description, while ext drives both the
      // filter and the suffix check below.
      this.type = "Excel";
      this.ext = "xls";
      setDialog(true);
   }

   /**
    * Perform the action.
    */
   public void actionPerformed(ActionEvent evt) {
      Frame frame = Common2D.findFrame((Component) evt.getSource());
      ReportFileFilter fileFilter =
         new ReportFileFilter(ext, Catalog.getCatalog().getString("designer.action.file.fileType", type));
      File file = DesignPane.promptFile(frame, "Save as " + type, false,
         new ReportFileFilter[] {fileFilter}, "export.directory");

      // A null file means the prompt was dismissed, so no property is stored and no event is
      // fired.
      if(file == null) {
         return;
      }

      // endsWith is case-sensitive. For example "report" becomes "report.xls", but "report.XLS"
      // also becomes "report.XLS.xls".
      if(!file.getName().endsWith("." + ext)) {
         file = new File(file.getPath() + "." + ext);
      }

      if(file.exists()) {
         int result = GuiTool.showConfirmDialog((Component) evt.getSource(),
            existMsg, Catalog.getCatalog().getString("Save as"), JOptionPane.YES_NO_OPTION);

         // On No the whole prompt is run again by calling actionPerformed with the same event. Any
         // other result falls through and the existing file is used as the target.
         if(result == JOptionPane.NO_OPTION) {
            actionPerformed(evt);
            return;
         }
      }

      // Only the folder is remembered, not the file name.
      DesignEnv.setProperty("export.directory", new File(file.getAbsolutePath()).getParent());
      String refName = file.getAbsolutePath();
      context.fireAssetEvent(new ExportWSTableEvent(name, refName, "false"));
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return true;
   }

   private WSContext context = null;
   private String name = null;
   private String type;
   private String ext;
   String existMsg = Catalog.getCatalog().getString("common.fileOverride");
}
