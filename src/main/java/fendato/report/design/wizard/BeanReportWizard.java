/*
 * Describes the bean report choice in the designer's wizard list with an icon, a fixed label, a
 * localized display label and a localized description, and creates the report directly without any
 * dialog step.
 */
package fendato.report.design.wizard;

import fendato.report.BeanSheet;
import fendato.report.ReportSheet;
import fendato.util.Catalog;

import java.awt.Dialog;

import javax.swing.ImageIcon;

/**
 * Bean report wizard.
 */
public class BeanReportWizard extends ReportWizard {
    
    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getIcon()
     */
    public ImageIcon getIcon() {
	return new ImageIcon(getClass().getResource("/fendato/report/design/images/BeanSheet.gif"));
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getLabel()
     */
    public String getLabel() {
	return "Report Bean";
    }
    
    /**
     * Get the display label.
     * @return The label.
     */
    public String getDisplayLabel() {
        // Looks up the same text that getLabel returns in the Catalog, so the fixed label stays
        // usable as a key while users see the translated form.
        return Catalog.getCatalog().getString("Report Bean");
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getDescription()
     */
    public String getDescription() {
	// Joins five catalog entries in order with no separator, so any spacing between sentences must
	// be part of the entries themselves.
	return Catalog.getCatalog().getString("designer.wizard.beanReport.desc0") +
		Catalog.getCatalog().getString("designer.wizard.beanReport.desc1") +
		Catalog.getCatalog().getString("designer.wizard.beanReport.desc2") +
		Catalog.getCatalog().getString("designer.wizard.beanReport.desc3") +
		Catalog.getCatalog().getString("designer.wizard.beanReport.desc4");
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#show(java.awt.Dialog)
     */
    public ReportSheet show(Dialog parent) {
	return new BeanSheet();
    }

}
