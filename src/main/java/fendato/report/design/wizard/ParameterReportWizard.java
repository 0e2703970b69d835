/*
 * Report wizard that opens no dialog and directly returns a new parameter sheet with a preset
 * first-row height and page size. getLabel returns a fixed, untranslated identifier, while
 * getDisplayLabel and getDescription go through the catalog. The description is five catalog
 * entries joined without separators.
 */
package fendato.report.design.wizard;

import fendato.report.ParameterSheet;
import fendato.report.ReportSheet;
import fendato.report.TabularSheet;
import fendato.util.Catalog;

import java.awt.Dialog;

import javax.swing.ImageIcon;

/**
 * Parameter report wizard creates parameter sheet.
 *
 */
public class ParameterReportWizard extends ReportWizard {
   public ImageIcon getIcon() {
      return new ImageIcon(getClass().getResource(
         "/fendato/report/design/images/ParameterSheet.gif"));
   }

   public String getLabel() {
      return "Parameter Sheet";
   }
   
   public String getDisplayLabel() {
      return Catalog.getCatalog().getString("Parameter Sheet");
   }

   public String getDescription() {
      return Catalog.getCatalog().getString("designer.wizard.paramReport.desc0") +
             Catalog.getCatalog().getString("designer.wizard.paramReport.desc1") +
             Catalog.getCatalog().getString("designer.wizard.paramReport.desc2") +
             Catalog.getCatalog().getString("designer.wizard.paramReport.desc3") +
             Catalog.getCatalog().getString("designer.wizard.paramReport.desc4");
   }

   /**
    * The parent dialog is not used; row 0 gets a minimum height of 320 and PageSize is set to the
    * string "8.5x8.5" before the sheet is returned.
    */
   public ReportSheet show(Dialog parent) {
      new TabularSheet();
      ReportSheet sheet = new ParameterSheet();
      ((TabularSheet) sheet).setMinRowHeight(0, 320);
      sheet.setProperty("PageSize", "8.5x8.5");

      return sheet;
   }
}
