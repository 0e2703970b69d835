package fendato.report.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.vfs.Url;
import com.borland.primetime.vfs.VFS;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportSheet;
import fendato.report.design.DesignPane;
import fendato.report.io.Builder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * SaveReport is utility to save report.
 */
public class SaveReport {
	/**
	 * Save report to a file.
	 * @param report the specified report to save.
	 * @param file the specified file.
	 */
	static public boolean doSave(ReportSheet report, File file) {
		try {
			// Returns false without writing if either argument is null. Other errors are shown in
			// the Message View.
			if(file!=null && report !=null) {
				FileOutputStream fos = new FileOutputStream(file);

				try {
					Builder.getBuilder(Builder.TEMPLATE, fos).write(report);
				}
				finally {
					fos.close();
				}

				return true;
			}
		}
		catch(Exception exc) {
			JBuilderError.showErrorMessage(exc);
		}

		return false;
	}

	/**
	 * Save the report for DesignPane.
	 * @param pane the specified designer panel.
	 * @param file the specified file name.
	 */
	static public boolean doSave(DesignPane pane, String file) {
		pane.setFileName(file);

		// True only when save returns the same String object that was given to setFileName.
		if(file==pane.save())
			return true;

		return false;
	}

	/**
	 * Save report to library.
	 * @param name the specified name of a bean sheet.
	 * @param report the specified report to save.
	 */
	static public boolean doSaveBean(String name, ReportSheet report) {
		// report must be a BeanSheet. The bean is set in the library even if the save below fails,
		// and the result reflects only the save.
		LibManager.getManager().setBean(name, (BeanSheet)report);

		try {
			LibManager.getManager().save();
			return true;
		}
		catch(Exception ex) {
		}

		return false;
	}

	/**
	 * Rename a bean sheet.
	 * @param oldName old name of the bean sheet.
	 * @param newName new name of the bean sheet.
	 */
	static public boolean doRenameBean(String oldName, String newName) {
		// The rename stays in the library even if the save below fails. The result reflects only
		// the save.
		LibManager.getManager().renameBean(oldName, newName);

		try {
			LibManager.getManager().save();
			return true;
		}
		catch(Exception ex) {
		}

		return false;
	}

	/**
	 * Check whether the file at the specified URL may be written.
	 * @param browser the specified browser window.
	 * @param url the specified URL of the new creation file.
	 * @return true if need not overwrite or permit to overwrite,
	 * false if forbidding to overwrite.
	 */
	static public boolean checkOverwrite(Browser browser, Url url) {
		if(VFS.exists(url)) {
			try {
				return browser.checkOverwrite(url.getFile());
			}
			catch(Exception ex) {
				// A cancel at the overwrite prompt arrives as this exception message and means "do
				// not overwrite". Any other exception falls through to true.
				if("User cancelled operation".equalsIgnoreCase(ex.getMessage()))
					return false;
			}
		}

		return true;
	}
}
