package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.io.Builder;
import fendato.report.io.RTFGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Exports current report in RTF format using the RTFGenerator.
 *
 **/
public class RTFLayoutExportAction extends ExportAction {
   /**
    * Creates a new instance of <tt>RTFLayoutExportAction</tt>.
    */
   public RTFLayoutExportAction() {
      super(Builder.getFormatString(6), "rtf", 'L');

      setReportWriter(new ReportWriter() {
         public void write(ReportSheet report, Enumeration pages, File file) throws IOException {
            FileOutputStream fs = new FileOutputStream(file);
            try {
               RTFGenerator rtfgen = new RTFGenerator(fs);
               starting(rtfgen);
               // Supplied pages take precedence; otherwise the generator lays out the report itself.
               // This writer owns the stream and closes it.
               if(pages != null) {
                  rtfgen.generate(report, pages);
               }
               else {
                  rtfgen.generate(report);
               }
            }
            finally {
               fs.close();
            }
         }
      });
   }

   /**
    * Returns the report sheet used for RTF generation. This action
    * does not clone the report and returns it as is.
    *
    * @param report the original report sheet.
    * @return the same report sheet.
    */
   @Override
   protected ReportSheet getClonedReportSheet(ReportSheet report) {
      // Skips the clone hook, so generation runs on the live report. Any change the generator
      // makes to it lands on the original.
      return report;
   }
}
