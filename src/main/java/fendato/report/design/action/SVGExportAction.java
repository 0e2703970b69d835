/*
 * Exports a report to an SVG file by installing a writer that streams an SVGGenerator into the
 * chosen file. The writer generates only the given pages when they are supplied, and otherwise the
 * whole report.
 */
package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.io.Builder;
import fendato.report.io.SVGGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Action to export to svg files.
 *
 */
public class SVGExportAction extends ExportAction {
   public SVGExportAction() {
      super(Builder.getFormatString(8), "svg", 'S');

      setReportWriter(new ReportWriter() {
         public void write(ReportSheet report, Enumeration pages,
                           File file) throws IOException
         {
            FileOutputStream fos = new FileOutputStream(file);
            try {
            SVGGenerator builder = new SVGGenerator(fos);
   
            starting(builder);
   
            // Pages take precedence over the report. When both are null, nothing is generated, but
            // the file is still created and closed.
            if(pages != null) {
               builder.generate(pages);
            }
            else if(report != null) {
               builder.generate(report);
            }
   
            }
            finally {
               fos.close();
            }
         }
      });
   }
}
