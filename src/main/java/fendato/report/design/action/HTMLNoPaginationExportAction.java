/*
 * Exports HTML without pagination, building the HTMLGenerator with false as its second argument
 * and otherwise writing like the paginated export. Its two overrides make the preview path in
 * ExportAction always regenerate the report in single-page mode, so preview pages are never
 * reused.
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
 * Export action for HTML output without pagination.
 *
 */
public class HTMLNoPaginationExportAction extends ExportAction {
    public HTMLNoPaginationExportAction() {
        super(Builder.getFormatString(10), "html", 'N');

        setReportWriter(new ReportWriter() {
            @Override
            public void write(ReportSheet report, Enumeration pages, File file)
                    throws IOException {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    HTMLGenerator generator = new HTMLGenerator(out, false);

                    String dir = file.getParent();
                    starting(generator);

                    if (dir != null) {
                        generator.setDataOutput(new File(dir));
                    }

                    // Pages are used when given; otherwise output comes from the report.
                    if (pages != null) {
                        generator.generate(pages);
                    } else if (report != null) {
                        generator.generate(report);
                    }
                } finally {
                    out.close();
                }
            }
        });
    }

    /**
     * Generate page enumeration.
     */
    @Override
    protected Enumeration getPreviewViewPages() {
        // Returning null means no preview pages are offered, so the writer falls back to the
        // report.
        return null;
    }

    /**
     * Check if should generate in single page mode.
     */
    @Override
    protected boolean isSinglePage() {
        // True sends every preview export down the regenerate branch, with the pagination argument
        // to ReportGenerator set to false.
        return true;
    }
}
