/*
 * Offers the flow meta template choice in the designer wizard and, when chosen, returns a new
 * empty MetaStyleSheet without opening a dialog, ignoring the parent dialog.
 */
package fendato.report.design.wizard;

import fendato.report.MetaStyleSheet;
import fendato.report.ReportSheet;
import fendato.util.Catalog;

import java.awt.Dialog;

import javax.swing.ImageIcon;

/**
 * Flow meta teplate wizard.
 */
public class FlowMetaTemplateWizard extends ReportWizard {
    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getIcon()
     */
    @Override
	public ImageIcon getIcon() {
	return new ImageIcon(getClass().getResource("/fendato/report/design/images/FlowMetaTemplate.gif"));
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getLabel()
     */
    @Override
	public String getLabel() {
	return "Flow Meta Template";
    }
    
    /**
     * Get the display label.
     * @return The label.
     */
    public String getDisplayLabel() {
        return Catalog.getCatalog().getString("Flow Meta Template");
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getDescription()
     */
    @Override
	public String getDescription() {
	// Returns text built once when this wizard object is created, instead of reading the catalog
	// on each call as getDescription does in some other wizards.
	return DESC;
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#show(java.awt.Dialog)
     */
    @Override
	public ReportSheet show(Dialog parent) {
	return new MetaStyleSheet();
    }
    
    /**
     * Instance initializer that runs as each wizard is constructed, concatenating three catalog
     * entries with no separator between them.
     */
    final String DESC = Catalog.getCatalog().getString("designer.wizard.flowMetaTemplate.desc0") +
            Catalog.getCatalog().getString("designer.wizard.flowMetaTemplate.desc1") +
            Catalog.getCatalog().getString("designer.wizard.flowMetaTemplate.desc2");
}
