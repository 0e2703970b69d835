/*
 * Creates a blank flow report as a StyleSheet and applies the designer's saved paper size and
 * orientation settings when those properties are present, with no dialog step.
 */
package fendato.report.design.wizard;

import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.internal.PaperSize;
import fendato.util.Catalog;
import fendato.util.gui.DesignEnv;

import java.awt.Dialog;

import javax.swing.ImageIcon;

/**
 * Flow report wizard.
 */
public class FlowReportWizard extends ReportWizard {
    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getIcon()
     */
    @Override
	public ImageIcon getIcon() {
	return new ImageIcon(getClass().getResource("/fendato/report/design/images/StyleSheet.gif"));
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getLabel()
     */
    @Override
	public String getLabel() {
	return "Blank Flow Report";
    }
    
    /**
     * Get the display label.
     * @return The label.
     */
    public String getDisplayLabel() {
        return Catalog.getCatalog().getString("Blank Flow Report");
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getDescription()
     */
    @Override
	public String getDescription() {
	return Catalog.getCatalog().getString("designer.wizard.flowReport.desc0") +
		Catalog.getCatalog().getString("designer.wizard.flowReport.desc1") +
		Catalog.getCatalog().getString("designer.wizard.flowReport.desc2");
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#show(java.awt.Dialog)
     */
    @Override
	public ReportSheet show(Dialog parent) {
	ReportSheet report = new StyleSheet();
	
	// When no paper.size property is set, the page size stays whatever a new StyleSheet starts
	// with.
	String ps = DesignEnv.getProperty("paper.size");

	if(ps != null) {
		report.setPageSize(PaperSize.getSize(ps));
	}
	
	String pl = null;

	// The orientation property is stored as an integer string; a value that is not a number makes
	// parseInt throw NumberFormatException out of show, since nothing here catches it.
	if((pl = DesignEnv.getProperty("paper.orientation")) != null) {
		report.setOrientation(Integer.parseInt(pl));
	}
	
	// Each call builds a new sheet, so settings changed between calls take effect on the next
	// report.
	return report;
    }
}
