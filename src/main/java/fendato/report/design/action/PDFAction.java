/*
 * Exports the report to a PDF file through PDF3Generator. The constructor installs a writer that
 * opens the file, gets a generator over that stream and calls starting on it, then generates. The
 * action is enabled whenever a preview or design view is attached.
 */
package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.io.Builder;
import fendato.report.pdf.PDF3Generator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * PDFAction save the report in PDF format(Acrobat).
 */
public class PDFAction extends ExportAction {
   /**
    * Constructor.
    */
   public PDFAction() {
      super(Builder.getFormatString(9), "pdf", 'D');
      setDialog(true);
      setReportWriter(new ReportWriter() {
         public void write(ReportSheet report, Enumeration pages, File file)
            throws IOException
         {
            FileOutputStream fs = new FileOutputStream(file);

            try {
               PDF3Generator generator = PDF3Generator.getPDFGenerator(fs);
               starting(generator);

               // A supplied page enumeration takes precedence; with null, the generator works from
               // the whole report instead.
               if(pages != null) {
                  generator.generate(pages);
               }
               else {
                  generator.generate(report);
               }
            }
            finally {
               // Closing in finally releases the file even when generation throws.
               fs.close();
            }
         }
      });
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      return previewview != null || designview != null;
   }
}
