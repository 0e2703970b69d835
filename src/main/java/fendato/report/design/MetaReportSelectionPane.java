package fendato.report.design;

import fendato.report.LibManager;
import fendato.report.ReportLog;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

/**
 * MetaReportSelectionPane lists all the meta reports and allows users to
 * select, modify, rename, create and remove items.
 */
public class MetaReportSelectionPane extends ComponentSelectionPane
{
	/**
	 * Show the dialog.
	 * @param frame the parent frame.
	 * @param selected the selected item.
	 * @param multiSelect whether to allow multiple selections.
	 * @return the selected strings.
	 */
	public static String[] show(Frame frame, String selected,
									boolean multiSelect) {
		// The pane is built here and handed to the shared dialog logic.
		return show(frame, selected, multiSelect,
			new MetaReportSelectionPane(selected, multiSelect));
	}

	/**
	 * Show the dialog.
	 * @param frame the parent frame.
	 * @param selected the selected item.
	 * @param multiSelect whether to allow multiple selections.
	 * @param newItem allow new item to be added or not.
	 * @return the selected strings.
	 */
	public static String[] show(Frame frame, String selected,
							boolean multiSelect, boolean newItem) {
		return show(frame, selected, multiSelect,
			new MetaReportSelectionPane(selected, multiSelect, newItem));
	}

	/**
	 * Create a template selection pane.
	 */
	public MetaReportSelectionPane(String selected, boolean multiSelect) {
		super(selected, multiSelect);
	}

	/**
	 * Create a template selection pane.
	 */
	public MetaReportSelectionPane(String selected, boolean multiSelect,
		boolean newItem) {
		super(selected, multiSelect, newItem);
	}

	/**
	 * Get the type.
	 */
	protected String getType() {
		return "Meta Report Template";
	}

	/**
	 * Get the lock type.
	 */
	protected String getLockType() {
		// A lock type is returned only in lock mode; null means no lock.
		return isLock() ? "meta_template" : null;
	}

	/**
	 * Set the template comment.
	 */
	protected void setComment(String selected, String comment) {
		// The library is reloaded before the change and saved right after. Any exception is logged
		// at level 4 and swallowed, so the caller gets no failure signal.
		try {
			LibManager manager = LibManager.getManager();
			manager.refresh(false);
			manager.setMetaReportComment(selected, comment);
			manager.save();
		}
		catch(Exception e) {
			ReportLog.print(e, ReportLog.ERROR);
		}
	}

	/**
	 * Get the templates.
	 */
	protected String[] getNames() {
		Enumeration reports;

		// The array keeps the enumeration order; an empty library gives an empty array.
		reports = LibManager.getManager().getMetaReports();
		Vector vector = new Vector();

		while(reports.hasMoreElements()) {
			vector.addElement(reports.nextElement());
		}

		String[] metanames = new String[vector.size()];
		vector.copyInto(metanames);
		return metanames;
	}

	/**
	 * Remove the specified templates.
	 */
	protected void removeComponents(String[] selected) {
		LibManager manager = LibManager.getManager();
		// This reload sits outside the try, so its exceptions reach the caller.
		manager.refresh(false);

		try {
			// All removals happen before a single save; if one throws, the later ones are skipped
			// and this call saves nothing.
			for(int i = 0; i < selected.length; i++) {
				manager.removeMetaReport(selected[i]);
			}

			manager.save();
		}
		catch(Exception e) {
			ReportLog.print(e, ReportLog.ERROR);
		}
	}

	/**
	 * Rename the specified templates.
	 */
	protected void renameComponent(String oidentifier, String nidentifier) {
		// The old name is replaced with the new in the reloaded library, then saved. Failures are
		// logged and swallowed.
		try {
			LibManager manager = LibManager.getManager();
			manager.refresh(false);
			manager.renameMetaReport(oidentifier, nidentifier);
			manager.save();
		}
		catch(Exception e) {
			ReportLog.print(e, ReportLog.ERROR);
		}
	}

	/**
	 * Get the template comment.
	 */
	protected String getComment(String name) {
		return LibManager.getManager().getMetaReportComment(name);
	}

	/**
	 * Get the selected meta reports as a String[].
	 */
	public String[] getSelectedMetaReports() {
		return getSelectedComponents();
	}
}
