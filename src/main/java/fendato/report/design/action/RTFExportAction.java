/*
 * Exports the report as RTF through RTFFormatter. The writer calls starting on the formatter,
 * writes the whole report and closes the stream in finally.
 */
package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.io.Builder;
import fendato.report.io.RTFFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * RTFExportAction Export the report in RTF format.
 */
public class RTFExportAction extends ExportAction {
   /**
    * Constructor.
    */
   public RTFExportAction() {
      super(Builder.getFormatString(4), "rtf", 'R');

      setReportWriter(new ReportWriter() {
         public void write(ReportSheet report, Enumeration pages, File file)
            throws IOException
         {
            FileOutputStream fs = new FileOutputStream(file);
            try {
               RTFFormatter rtfgen = new RTFFormatter(fs);
               starting(rtfgen);
               // The pages enumeration is never read, so the output depends only on the report,
               // whatever pages are passed.
               rtfgen.write(report);
            }
            finally {
               fs.close();
            }
         }
      });
   }
}
