/*
 * Exports a report to an Excel file laid out like the report by giving the inherited ExportAction
 * a ReportWriter. The writer opens the target file, creates an "EXCEL" generator, lets starting
 * prepare it, and then writes either the given pages or the whole report.
 */
package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.io.ExcelGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Export to Excel spreadsheet, matching the exact layout.
 *
 */
public class ExcelExportAction extends ExportAction {
   /**
    * Constructor.
    */
   public ExcelExportAction() {
      super("Excel (match exact layout)", "xls", 'E');

      ExportAction.ReportWriter rwriter = new ExportAction.ReportWriter() {
         @Override
         public void write(ReportSheet report, Enumeration pages, File file) throws IOException {
            FileOutputStream fos = new FileOutputStream(file);
            try {
            // The EXCEL mode (a worksheet a page) is requested here.
            ExcelGenerator ediw = ExcelGenerator.createExcelGenerator(fos, "EXCEL");

            starting(ediw);

            // Pages take precedence over the report. If both are null, nothing is generated, but
            // the file is still opened and closed.
            if(pages != null) {
               ediw.generate(pages);
            }
            else if(report != null) {
               ediw.generate(report);
            }

            }
            finally {
               // Closing in finally releases the file handle even when generation throws.
               fos.close();
            }
         }
      };
      setReportWriter(rwriter);
   }
}
