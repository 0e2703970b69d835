/*
 * Turns a named meta template from LibManager into a new report and prompts for values of the
 * elements that still need content. show creates the report, and getEditableElements gathers
 * candidates over a fixed set of type codes, expanding edit regions into their contents. The
 * addEditableElement and isEmpty helpers keep only groupable elements that are not flagged as from
 * the template and are not forms or cubes; sections, tables and charts are kept only when they
 * have no content. Each kept element is bound through the parent dialog and then unflagged.
 */
package fendato.report.design.wizard;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.CubeElement;
import fendato.report.EditRegionElement;
import fendato.report.FormElement;
import fendato.report.LibManager;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.internal.BaseElement;
import fendato.report.internal.Groupable;

import java.awt.Dialog;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Meta template report wizard.
 */
public class MetaTemplateReportWizard extends ReportWizard {
    /**
     * The name serves both as the label shown to users and as the key used to fetch the template's
     * comment and report.
     */
    public MetaTemplateReportWizard(String name) {
    	this.name = name;
    }

    /**
     * Get the icon.
     */
    public ImageIcon getIcon() {
	return new ImageIcon(getClass().getResource(
		    "/fendato/report/design/images/MetaTemplate.gif"));
    }

    /**
     * Get the name of the wizard.
     */
    public String getLabel() {
	return name;
    }
    
    /**
     * Get the display label.
     * @return The label.
     */
    public String getDisplayLabel() {
        return name;
    }

    /**
     * Get the description of the new report.
     */
    public String getDescription() {
	return LibManager.getManager().getMetaReportComment(name);
    }

    /**
     * Show the wizard dialog.
     */
    public ReportSheet show(Dialog parent) {
	String type = name;
	ReportSheet sheet = LibManager.getManager().getMetaReport(type).createReport(type);
	Vector list = getEditableElements(sheet);

	for(int i = 0; i < list.size(); i++) {
	    ReportElement elem = (ReportElement) list.elementAt(i);

	    binding(elem, parent, 65535);

	    // the element is no longer treated as part of the meta template
	    ((BaseElement)elem).setFromMetaTemplate(false);
	}

	return sheet;
    }

    /**
     * Get editable elements.
     */
    private Vector getEditableElements(ReportSheet report) {
	Vector list = new Vector();
	// element type codes to collect
	int[] types = new int[] { 256, 257, 258, 259, 512, 513, 514, 515, 0 };

	for(int i = 0; i < types.length; i++) {
	    Vector elems = report.getElements(types[i]);

	    for(int j = 0; j < elems.size(); j++) {
		ReportElement elem = (ReportElement) elems.elementAt(j);

		// An edit region contributes the elements inside it rather than itself.
		if(elem instanceof EditRegionElement) {
		    ReportElement[] arr =
			((EditRegionElement) elem).getAllElements();
		    addEditableElement(list, arr);
		}
		else {
		    addEditableElement(list, (BaseElement) elem);
		}
	    }
	}

	return list;
    }

    private void addEditableElement(Vector list, ReportElement[] arr) {
	for(int i = 0; i < arr.length; i++) {
	    addEditableElement(list, (BaseElement) arr[i]);
	}
    }

    private void addEditableElement(Vector list, BaseElement elem) {
	if(!(elem instanceof Groupable)) {
	    return;
	}

	if(elem.isFromMetaTemplate()) {
	    return;
	}

	if(elem instanceof FormElement) {
	    return;
	}
	    
	if(elem instanceof SectionElement) {
		if(!isEmpty(((SectionElement) elem).getSection())) {
			return;
		}
	}

	if(elem instanceof TableElement) {
	    if(!isEmpty(((TableElement) elem).getTable()))
		return;
	}

	if(elem instanceof ChartElement) {
	    if(!isEmpty(((ChartElement) elem).getChart()))
		return;
	}

	if(elem instanceof CubeElement) {
	    return;
	}

	list.addElement(elem);
    }
    
    /**
     * A section counts as empty only when its header, content and footer bands hold no elements;
     * content that is a nested SectionLens makes it non-empty.
     */
    private boolean isEmpty(SectionLens section) {
    	return isEmpty(section.getSectionHeader())
    		&& section.getSectionContent() instanceof SectionBand[]
    		&& isEmpty((SectionBand[]) section.getSectionContent())
    		&& isEmpty(section.getSectionFooter());
    }
    
    private boolean isEmpty(SectionBand[] bands) {
    	// A null band array counts as empty; otherwise the first band with any element ends the
    	// check, so element counts of 0, 0 and 3 return false at the third band.
    	if(bands != null) {
    		for(int i = 0; i < bands.length; i++) {
    			if(bands[i].getElementCount() > 0) {
    				return false;
    			}
    		}
    	}
    	
    	return true;
    }

    private boolean isEmpty(TableLens table) {
	// moreRows bounds the row loop, so the row count need not be known in advance; a cell holding
	// "0" counts as content, while null or "" do not.
	for(int i=0; table.moreRows(i); i++) {
	    for(int c=0; c<table.getColCount(); c++) {
		Object val = table.getObject(i, c);

		if(val != null && !val.equals(""))
		    return false;
	    }
	}

	return true;
    }

    private boolean isEmpty(ChartLens chart) {
	for(int s=0; s<chart.getDatasetCount(); s++) {
	    for(int r=0; r<chart.getDatasetSize(); r++) {
		Number v = chart.getData(s, r);

		// Only null or zero values count as empty, so a value of 0.0 keeps the chart empty while
		// 0.5 does not.
		if(v != null && v.doubleValue() != 0) {
		    return false;
		}
	    }
	}

	return true;
    }
    
    String name = "";
}
