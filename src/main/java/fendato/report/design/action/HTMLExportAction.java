/*
 * Exports paginated HTML by installing a writer that streams an HTMLGenerator into the chosen
 * file. Data output goes to the file's directory, and the generator uses the preview pages when
 * given and otherwise the report.
 */
package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.io.Builder;
import fendato.report.io.HTMLGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Export action for HTML output with pagination.
 *
 */
public class HTMLExportAction extends ExportAction {
    public HTMLExportAction() {
        super(Builder.getFormatString(5), "html", 'H');

        setReportWriter(new ReportWriter() {
            @Override
            public void write(ReportSheet report, Enumeration pages, File file)
                    throws IOException {
                FileOutputStream out = new FileOutputStream(file);
                try {
                HTMLGenerator generator = new HTMLGenerator(out);
                String dir = file.getParent();

                // getParent is null for a bare file name, and then no data output directory is
                // set.
                if (dir != null) {
                    generator.setDataOutput(new File(dir));
                }

                starting(generator);

                // Pages win when present; the design view path passes null pages, so output is
                // built from the report.
                if (pages != null) {
                    generator.generate(pages);
                } else if (report != null) {
                    generator.generate(report);
                }

                } finally {
                    // The stream is closed even when generation fails, and the exception still
                    // reaches the export thread's handler.
                    out.close();
                }
            }
        });
    }
}
