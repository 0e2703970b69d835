/*
 * Exports a report to a plain text file through a ReportWriter installed by the constructor. The
 * writer opens the target file, calls the starting hook with a TextGenerator on that stream, and
 * then generates from the page enumeration if one is given, falling back to the ReportSheet
 * otherwise.
 */
package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.io.Builder;
import fendato.report.io.TextGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Export text file action.
 *
 */
public class TextExportAction extends ExportAction {

   public TextExportAction() {
      super(Builder.getFormatString(11), "txt", 'e');

      setReportWriter(new ReportWriter() {
         public void write(ReportSheet rep, Enumeration report,
                           File file) throws IOException
         {
            FileOutputStream out = new FileOutputStream(file);
            try {
            TextGenerator builder = new TextGenerator(out);
            String path = file.getParent();

            starting(builder);

            if(report != null) {
               builder.generate(report);
            }
            else if(rep != null) {
               builder.generate(rep);
            }

            }
            finally {
               // Closing in finally releases the file even when generation throws.
               out.close();
            }
         }
      });
   }
}
