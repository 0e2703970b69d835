package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.io.Builder;
import fendato.report.io.ExcelGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Export to Excel spreadsheet, exports layout information to the sheet.
 *
 */
public class ExcelLayoutExportAction extends ExportAction {
   /**
    * Constructor.
    */
   public ExcelLayoutExportAction() {
      super(Builder.getFormatString(1004), "xls", 'x');

      ExportAction.ReportWriter rwriter = new ExportAction.ReportWriter() {
         @Override
         public void write(ReportSheet report, Enumeration pages, File file) throws IOException {
            FileOutputStream fos = new FileOutputStream(file);

            try {
               // The EXCEL_SHEET mode is requested here.
               ExcelGenerator ediw = ExcelGenerator
                  .createExcelGenerator(fos, "EXCEL_SHEET");

               starting(ediw);

               // Pages take precedence over the report. With neither, the file is still created and
               // closed but nothing is generated.
               if(pages != null) {
                  ediw.generate(pages);
               }
               else if(report != null) {
                  ediw.generate(report);
               }
            }
            finally {
               fos.close();
            }
         }
      };
      setReportWriter(rwriter);
   }

   /**
    * Get the preview view pages from the active report pane.
    */
   protected Enumeration getPreviewViewPages() {
      // Always null here, so this action supplies no preview pages.
      return null;
   }

   /**
    * Check if only output a single sheet even the source sheet is a worksheet.
    */
   protected boolean isSinglePage() {
      // Always a single sheet for this export.
      return true;
   }
}
