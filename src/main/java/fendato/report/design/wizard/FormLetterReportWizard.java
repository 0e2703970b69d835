package fendato.report.design.wizard;

import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.StyleSheet;
import fendato.report.internal.SectionElementDef;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Dialog;

import javax.swing.ImageIcon;

/**
 * Form letter report wizard.
 */
public class FormLetterReportWizard extends ReportWizard {
    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getIcon()
     */
    @Override
	public ImageIcon getIcon() {
	return new ImageIcon(getClass().getResource("/fendato/report/design/images/FormLetter.gif"));
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getLabel()
     */
    @Override
	public String getLabel() {
	return "Form Letter";
    }
    
    /**
     * Get the display label.
     * @return The label.
     */
    public String getDisplayLabel() {
        return Catalog.getCatalog().getString("Form Letter");
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getDescription()
     */
    @Override
	public String getDescription() {
	return Catalog.getCatalog().getString("Create form letter report.");
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#show(java.awt.Dialog)
     */
    @Override
	public ReportSheet show(Dialog parent) {
	
	// The dialog is modal, so the isCanceled check below runs only after the user has closed it.
	WizardDialog dlg = new WizardDialog(parent);
	
	dlg.setModal(true);
	
	dlg.addWizardPane(new FormLetterWizardPane());
	
	dlg.setTitle(Catalog.getCatalog().getString("Form Letter Report Wizard"));
	
	Tool.show(dlg);
	
	if(!dlg.isCanceled()) {
		StyleSheet report = new StyleSheet();
			
		SectionElementDef sectionElementDef = new SectionElementDef(report);
			
		SectionBand[] bands = (SectionBand[])sectionElementDef.getSection().getSectionContent();	// Get the content.
			
		// The section is added to the report first; binding, header clearing and band trimming
		// then work on the element the report holds.
		report.addElement(sectionElementDef);

		// Property Binding.
	
		binding(sectionElementDef, parent, 7);
		
		// Remove the header band.
		
		sectionElementDef.getSection().getSectionHeader()[0].removeAllElements();	// Remove all elements.
		
		// Remove all remaining column header.
		
		bands = (SectionBand[])sectionElementDef.getSection().getSectionContent();	// Get the content.
		
		// This removes elements from the end down to index 1, leaving only the first element of
		// the first content band, in line with the pane's note that only the first column is used.
		// Going backward keeps the remaining indexes valid.
		for(int i = bands[0].getElementCount() - 1; i > 0; i--) {
			bands[0].removeElement(i);
		}
		
		// Page after current band.
		
		bands[0].setPageAfter(true);
		
		return report;
	}
	
	
	// A canceled wizard creates no report.
	return null;
    }
}
