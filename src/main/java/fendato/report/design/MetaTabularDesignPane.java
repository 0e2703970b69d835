/*
 * Edits a tabular meta template stored in the LibManager library under metaName. save stamps
 * creation, author and modification properties onto a clone of the report, refreshes its data and
 * stores it. With no name yet, save goes through saveAs, which asks for a name with
 * MetaReportSelectionPane, confirms overwriting an existing template and then calls save.
 */
package fendato.report.design;

import fendato.report.LibManager;
import fendato.report.MetaReport;
import fendato.report.MetaTabularSheet;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import javax.swing.JOptionPane;

/**
 * MetaTabularDesignPane provides a meta template design pane for tabular
 * reports.
 */
public class MetaTabularDesignPane extends TabularDesignPane
	implements MetaDesignView
{
	/**
	 * Set the content of this pane.
	 */
	public void print(ReportSheet sheet) {
		// The sheet must be a MetaTabularSheet or the cast throws before anything is displayed.
		xsheet = (MetaTabularSheet) sheet;

		super.print(sheet);
	}

	/**
	 * Set the meta template file name.
	 */
	public void setFileName(String metaName) {
		this.metaName = metaName;
	}

	/**
	 * Get the meta template file name.
	 */
	public String getFileName() {
		return metaName;
	}

	/**
	 * Get the lock type.
	 */
	protected String getLockType() {
		return "meta_template";
	}

	/**
	 * Save this meta template.
	 */
	public String save() {
		if(metaName == null) {
			return saveAs();
		}

		textEditor.stop();
		cellEditor.stop();

		try {
			LibManager manager = LibManager.getManager();
			ReportSheet report = getReport();

			manager.refresh(false);

			// Stamps go on a clone, so the displayed report is untouched; on any exception nothing
			// is stored and null is returned.
			ReportSheet sheet = (ReportSheet) report.clone();
			setReportProperties(sheet);
			String created = sheet.getProperty("report.created");

			if(created == null || created.length() == 0) {
				sheet.setProperty("report.created", now());
			}

			String author = sheet.getProperty("report.author");

			if(author == null || author.trim().length() == 0) {
				sheet.setProperty("report.author",
					System.getProperty("user.name"));
			}

			sheet.setProperty("report.modified", now());
			sheet.setProperty("report.modifiedUser",
				System.getProperty("user.name"));

			// The mode is forced to 1 only for the refresh and then restored, so the stored
			// template keeps its own mode.
			int mode = sheet.getReportMode();

			// refresh the report before setting to library
			sheet.setReportMode(1);
			refreshReportData(sheet);
			sheet.setReportMode(mode);

			manager.setMetaReport(metaName, (MetaReport) sheet);
			manager.save();
			setChanged(false);
			return metaName;
		}
		catch(Exception e) {
			ReportLog.print(e, ReportLog.ERROR);
			return null;
		}
	}

	/**
	 * Save the meta template with a different name.
	 */
	public String saveAs() {
		String[] name = MetaReportSelectionPane.show(
			Common2D.findFrame(this), metaName, false, true);
		// Only a single chosen name counts; no selection or a blank name makes saveAs return null.
		String fname = (name.length == 1) ? name[0] : null;

		if(fname != null && !fname.trim().equals("")) {
			LibManager manager = LibManager.getManager();
			String rname = manager.findMetaReportName(fname);

			if(rname != null) {
				int op = GuiTool.showConfirmDialog(this, confirmMsg,
					catalog.getString("Save as"),
					JOptionPane.YES_NO_OPTION);

				// Declining releases the chosen name's lock and asks again, repeating until the
				// user confirms or cancels.
				if(op != JOptionPane.YES_OPTION) {
					unlock(fname);
					return saveAs();
				}

				fname = rname; // use the name stored in the library
			}

			unlock(metaName);

			metaName = fname;
			ReportSheet report = getReport();

			// Except in mode 3, the pane is redisplayed with a copy of the report before saving
			// under the new name.
			if(report.getReportMode() != 3) {
				print((ReportSheet) report.clone());
			}

			return save();
		}

		return null;
	}

	MetaTabularSheet xsheet = null;
	private String metaName = null; // template name

	private Catalog catalog = Catalog.getCatalog();
	private String confirmMsg = catalog.getString(
		"designer.metaTabular.overrideExistsTemplate");
}
