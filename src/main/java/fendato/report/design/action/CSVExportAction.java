package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.io.Builder;
import fendato.report.io.DelimitedFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Action for saving as CSV.
 *
 */
public class CSVExportAction extends ExportAction {
   public CSVExportAction(){
      // The label comes from Builder and the file extension is "csv".
      super(Builder.getFormatString(3), "csv", 'C');
      setReportWriter(new ReportWriter() {
          @Override
         public void write(ReportSheet report, Enumeration pages, File file) 
            throws IOException {
            FileOutputStream output = new FileOutputStream(file);
            try {
            DelimitedFormatter formatter = new DelimitedFormatter(output);
            // starting() gets the formatter before any report content is written to the file.
            starting(formatter);
            formatter.write(report);
            } finally {
            // The stream is closed once writing the report ends, whether or not it succeeded.
            output.close();
            }
         }
      });
   }
}
