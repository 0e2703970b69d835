package fendato.report.design.wizard;

import fendato.report.ReportSheet;
import fendato.report.TabularSheet;
import fendato.report.internal.PaperSize;
import fendato.util.Catalog;
import fendato.util.gui.DesignEnv;

import java.awt.Dialog;

import javax.swing.ImageIcon;

/**
 * Opens no pages. show() returns a TabularSheet, using the designer's saved paper settings when
 * they are present.
 */
public class TabularReportWizard extends ReportWizard {
	/**
	 * Get the icon.
	 */
	@Override
	public ImageIcon getIcon() {
		return new ImageIcon(
			this.getClass().getResource("/fendato/report/design/images/TabularSheet.gif"));
	}

	/**
	 * Get the label, such at "Blank Simple Report", "Tabular Sheet Template", etc.
	 */
	@Override
	public String getLabel() {
		return "Blank Tabular Report";
	}

	/**
	 * Get the internationalied display label.
	 */
	@Override
	public String getDisplayLabel() {
		return Catalog.getCatalog().getString("Blank Tabular Report");
	}

	/**
	 * Get a short description about this item.
	 */
	@Override
	public String getDescription() {
		// Rebuilt on every call by joining six catalog entries with no separator.
		return Catalog.getCatalog().getString("designer.tabularReportWizard.desc0")
			+ Catalog.getCatalog().getString("designer.tabularReportWizard.desc1")
			+ Catalog.getCatalog().getString("designer.tabularReportWizard.desc2")
			+ Catalog.getCatalog().getString("designer.tabularReportWizard.desc3")
			+ Catalog.getCatalog().getString("designer.tabularReportWizard.desc4")
			+ Catalog.getCatalog().getString("designer.tabularReportWizard.desc5");
	}

	/**
	 * Get the report from this wizard.
	 * @return the finished report.
	 */
	@Override
	public ReportSheet show(Dialog parent) {
		ReportSheet report = new TabularSheet();
		String s;

		// Each setting applies only when the property exists. Otherwise the sheet keeps its own
		// default.
		if((s = DesignEnv.getProperty("paper.size")) != null) {
			report.setPageSize(PaperSize.getSize(s));
		}

		if((s = DesignEnv.getProperty("paper.orientation")) != null) {
			// A non-numeric orientation throws NumberFormatException out of show().
			report.setOrientation(Integer.parseInt(s));
		}

		// The cast always succeeds because report was created as a TabularSheet above.
		TabularSheet tsheet = (TabularSheet) report;
		tsheet.setMinRowHeight(0, 300);

		return report;
	}
}
