/*
 * Exports the report to a PowerPoint file through PPTGenerator. The writer opens the file, calls
 * starting on the generator, and then generates from the given pages or, failing that, from the
 * report.
 */
package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.io.Builder;
import fendato.report.io.PPTGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Export action for PowerPoint file.
 */
public class PPTExportAction extends ExportAction {
   /**
    * Constructor.
    */
   public PPTExportAction() {
      super(Builder.getFormatString(13), "ppt", 'P');

      setReportWriter(new ReportWriter() {
         public void write(ReportSheet report, Enumeration pageiter, File file)
               throws IOException
         {
            FileOutputStream fs = new FileOutputStream(file);
            try {
               PPTGenerator generator = new PPTGenerator(fs);
               starting(generator);

               if(pageiter != null) {
                  generator.generate(report, pageiter);
               }
               else if(report != null) {
                  generator.generate(report);
               }
            }
            finally {
               fs.close();
            }
         }
      });
   }
}
