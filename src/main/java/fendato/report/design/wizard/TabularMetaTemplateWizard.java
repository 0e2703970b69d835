package fendato.report.design.wizard;

import fendato.report.MetaTabularSheet;
import fendato.report.ReportSheet;
import fendato.util.Catalog;

import java.awt.Dialog;

import javax.swing.ImageIcon;

/**
 * Opens no pages. show() ignores its parent and returns a new MetaTabularSheet right away.
 */
public class TabularMetaTemplateWizard extends ReportWizard {
	/**
	 * Get the icon.
	 */
	public ImageIcon getIcon() {
		return new ImageIcon(
			this.getClass().getResource("/fendato/report/design/images/TabularMetaTemplate.gif"));
	}

	/**
	 * Get the label, such at "Blank Simple Report", "Tabular Sheet Template", etc.
	 */
	public String getLabel() {
		return "Tabular Meta Template";
	}

	/**
	 * Get the internationalied display label.
	 */
	public String getDisplayLabel() {
		return Catalog.getCatalog().getString("Tabular Meta Template");
	}

	/**
	 * Get a short description about this item.
	 */
	public String getDescription() {
		return DESC;
	}

	/**
	 * Get the report from this wizard.
	 * @return the finished report.
	 */
	public ReportSheet show(Dialog parent) {
		ReportSheet report = new MetaTabularSheet();
		MetaTabularSheet tsheet = (MetaTabularSheet) report;

		// Unlike TabularReportWizard, no paper size or orientation is read from the design
		// environment.
		tsheet.setMinRowHeight(0, 300);

		return report;
	}

	/**
	 * Built once per instance. The four catalog entries are joined with no separator between them.
	 */
	final String DESC =
		Catalog.getCatalog().getString("designer.tabularMetaWizard.desc0")
		+ Catalog.getCatalog().getString("designer.tabularMetaWizard.desc1")
		+ Catalog.getCatalog().getString("designer.tabularMetaWizard.desc2")
		+ Catalog.getCatalog().getString("designer.tabularMetaWizard.desc3");
}
