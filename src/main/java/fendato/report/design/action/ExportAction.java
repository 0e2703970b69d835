/*
 * Lets the user pick a file and writes the open design or preview report to it on a background
 * thread, through a ReportWriter that each subclass installs with setReportWriter before the
 * action can run. actionPerformed first settles the target file (extension, overwrite check), then
 * chooses what to write: a clone of the design view's report with no pages, or the preview report,
 * either regenerated in print mode or cloned with the preview's own pages. Subclasses steer that
 * choice by overriding isSinglePage and getPreviewViewPages, and can show progress by calling the
 * starting methods on their generator or formatter.
 */
package fendato.report.design.action;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.design.DesignPane;
import fendato.report.design.PreviewFrame;
import fendato.report.event.ProgressEvent;
import fendato.report.event.ProgressListener;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.IndexedEnumeration;
import fendato.report.internal.ReportGenerator;
import fendato.report.io.Formatter;
import fendato.report.io.Generator;
import fendato.util.Catalog;
import fendato.util.GroupedThread;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;
import fendato.util.gui.ReportFileFilter;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Export Action, export the preview or the design to a file.
 *
 */
public abstract class ExportAction extends DesignAction {
    /**
     * Receives the report and, where the export produced them, its pages; pages is null on the
     * design view path, so an implementation must be able to work from the report alone.
     */
    public interface ReportWriter {
        public void write(ReportSheet report, Enumeration pages, File file)
                throws IOException;
    }

    /**
     * Constructor.
     * @param type The type of export, used in labels
     * @param extension The extension, without the period ('.')
     * @param m Mnemonic
     */
    public ExportAction(String type, String extension, char m) {
        super(type, null, m);
        // The type string is also the dialog title and the file-type label.
        this.type = type;
        this.ext = extension;
        setDialog(true);
    }

    /**
     * Set a report writer for exporting.
     */
    protected void setReportWriter(ReportWriter writer) {
        this.writer = writer;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // The frame owns the file prompt and the error dialogs, including those raised later on
        // the write thread.
        final Frame frame = Common2D.findFrame((Component) evt.getSource());
        ReportFileFilter filter = new ReportFileFilter(ext, Catalog
                .getCatalog().getString("designer.action.file.fileType", type));
        // The stored "export.directory" value is updated after each export starts, so the next
        // prompt opens where the last file went.
        File file = DesignPane.promptFile(frame, "Save as " + type, false,
                new ReportFileFilter[] { filter }, "export.directory");

        if (file == null) {
            return;
        }

        // The check is case-sensitive: with ext "html", "report" becomes "report.html", and
        // "report.HTML" becomes "report.HTML.html".
        if (!file.getName().endsWith("." + ext)) {
            file = new File(file.getPath() + "." + ext);
        }

        // Declining to overwrite reopens the file prompt, and cancelling that prompt ends the
        // action.
        if (file.exists() && fendato.util.gui.GuiTool.showConfirmDialog(
                (Component) evt.getSource(), existMsg,
                Catalog.getCatalog().getString("Save as"),
                javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.NO_OPTION) {
            // Recursion
            actionPerformed(evt);
            // Return so that this outer call does not also write the file once the nested prompt
            // has finished.
            return;
        }

        try {
            // Single-element holders filled by the branches below; final copies are taken before
            // the write thread is built.
            ReportSheet [] report = new ReportSheet[] { null };
            Enumeration [] pages = new Enumeration[] { null };

            if (designview != null) {
                // The design report is cloned so the write works on a copy, and pages stay null so
                // the writer builds output from the report.
                report[0] = (ReportSheet) designview.getReport().clone();
            } else if (previewview != null) {
                report[0] = previewview.getReport();

                // A preview with no report ends the action with no message.
                if (report[0] == null) {
                    return;
                }

                // regenerate the pages unless the preview pages can be exported as they are
                final String spageString = report[0].getProperty("singlePage");
                final String orpageString = report[0].getProperty("origSinglePage");
                final boolean onPrint = report[0].hasOnPrint();
                // Each flag counts only when the property is exactly "true"; a missing or other
                // value reads as false.
                final boolean singlePage = (spageString != null) && spageString.equals("true");
                final boolean orsinglePage = (orpageString != null) && orpageString.equals("true");

                // Preview pages are reused only when the report has no onPrint handling and no
                // single-page flag or override is set.
                if (onPrint || singlePage || orsinglePage || isSinglePage()) {
                    // the report is only cloned for PreviewFrame
                    if (previewview instanceof PreviewFrame) {
                        // Other preview views hand over their report itself, so print mode and the
                        // format property below are set on the live preview report.
                        report[0] = (ReportSheet) report[0].clone();
                    }

                    report[0].setPrintMode(true);
                    report[0].setProperty("report.format", ext);
                    // The second argument is true only when none of the single-page flags is set,
                    // which is the case where onPrint alone forced regeneration.
                    pages[0] = ReportGenerator
                            .generate(report[0], !singlePage && !orsinglePage && !isSinglePage(), true);
                }
                else {
                    // The sheet is copied with clone(false) and paired with the preview's existing
                    // pages, which a subclass may replace through getPreviewViewPages.
                    report[0] = getClonedReportSheet(report[0]);
                    pages[0] = getPreviewViewPages();
                }
            } else {
                return;
            }

            final ReportSheet writeReport = report[0];
            final Enumeration writePages = pages[0];
            final File writeFile = file;

            // actionPerformed returns as soon as the thread starts; failures during the write are
            // logged and shown from this thread, not caught by the outer handler.
            new GroupedThread() {
                @Override
                public void run() {
                    try {
                        writer.write(writeReport, writePages, writeFile);

                        DesignRuntime
                                .getRuntime().setStatus(
                                        Catalog.getCatalog().getString(
                                                "designer.action.exportComplete"));
                    } catch (Exception ex) {
                        ReportLog.print(ex, ReportLog.ERROR);
                        GuiTool.showMessageDialog(frame, ex.toString());
                    } finally {
                        // Generated pages are disposed once the write ends, whether or not it
                        // succeeds.
                        if (writePages instanceof IndexedEnumeration) {
                            ((IndexedEnumeration) writePages).dispose();
                        }
                    }
                }
            }.start();

            // The directory is saved as soon as the write starts, even if the write later fails.
            DesignEnv.setProperty("export.directory",
                    new File(file.getAbsolutePath()).getParent());
        } catch (Exception ex) {
            // Catches failures before the thread starts, such as cloning or regenerating the
            // report.
            ReportLog.print(ex, ReportLog.ERROR);
            GuiTool.showMessageDialog(frame, ex.toString());
        }
    }

    /**
     * Test if the action is enabled.
     */
    public boolean isEnabled() {
        // Either a design view or a preview view is enough.
        return previewview != null || designview != null;
    }

    /**
     * Generate page enumeration.
     */
    protected Enumeration getPreviewViewPages() {
        return previewview.getStylePages();
    }

    /**
     * Clone a report sheet.
     */
    protected ReportSheet getClonedReportSheet(ReportSheet report) {
        return (ReportSheet) report.clone(false);
    }

    /**
     * Listen to a generator for progress information.
     */
    protected void starting(Generator generator) {
        // The status line shows a 1-based page number: an event with current 0 reports page 1.
        generator.addProgressListener(new ProgressListener() {
            @Override
            public void valueChanged(ProgressEvent e) {
                DesignRuntime.getRuntime().setStatus(
                        Catalog.getCatalog().getString("designer.processingPage",
                                new Integer(e.getCurrent() + 1)));
            }
        });
    }

    /**
     * Listen to a formatter for element information.
     */
    protected void starting(Formatter formatter) {
        // Counts elements the same way, so current 4 shows as element 5.
        formatter.addProgressListener(new ProgressListener() {
            @Override
            public void valueChanged(ProgressEvent e) {
                DesignRuntime
                        .getRuntime()
                        .setStatus(
                                Catalog.getCatalog().getString(
                                        "designer.processingElement",
                                        new Integer(e.getCurrent() + 1)));
            }
        });
    }

    /**
     * Check if should generate in single page mode.
     */
    protected boolean isSinglePage() {
        // Returning true sends every preview export down the regenerate branch with pagination
        // turned off.
        return false;
    }

    private String type;
    /**
     * Extension without the leading period; used both in the file filter and in the name check.
     */
    private String ext;
    /**
     * Called on the write thread; setReportWriter must have set it first.
     */
    private ReportWriter writer;
    /**
     * Confirmation text shown when the chosen file already exists.
     */
    String existMsg = Catalog.getCatalog().getString("common.fileOverride");
}
