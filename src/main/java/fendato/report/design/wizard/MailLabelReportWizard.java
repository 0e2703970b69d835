package fendato.report.design.wizard;

import fendato.report.Margin;
import fendato.report.PageArea;
import fendato.report.PageLayout;
import fendato.report.Position;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.Size;
import fendato.report.StyleSheet;
import fendato.report.internal.SectionElementDef;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Mail label report wizard.
 */
public class MailLabelReportWizard extends ReportWizard {
    
	/* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getIcon()
     */
    @Override
	public ImageIcon getIcon() {
	return new ImageIcon(getClass().getResource("/fendato/report/design/images/MailingLabel.gif"));
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getLabel()
     */
    @Override
	public String getLabel() {
	return "Mailing Label";
    }
    
    /**
     * Get the display label.
     * @return The label.
     */
    public String getDisplayLabel() {
        return Catalog.getCatalog().getString("Mailing Label");
    }
    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#getDescription()
     */
    @Override
	public String getDescription() {
	return DESC;
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.ReportWizard#show(java.awt.Dialog)
     */
    @Override
	public ReportSheet show(Dialog parent) {
	
	// The modal dialog shows three panes in order: label size, page margins, label gaps. Their
	// values are read only after it closes.
	WizardDialog dlg = new WizardDialog(parent);
	
	dlg.setModal(true);
	
	SizeWizardPane sizePane = new SizeWizardPane();

	PaperMarginWizardPane marginPane = new PaperMarginWizardPane();

	LabelLayoutWizardPane labelLayoutPane = new LabelLayoutWizardPane();
	
	dlg.addWizardPane(sizePane);
	
	dlg.addWizardPane(marginPane);

	dlg.addWizardPane(labelLayoutPane);
	
	dlg.setSize(500, 400);

	dlg.setTitle(Catalog.getCatalog().getString("Mail Label Report Wizard"));
	
	Tool.show(dlg);
	
	if(!dlg.isCanceled()) {
		StyleSheet report = new StyleSheet();
		
		// Set the margins.
	
		Margin margin = null;
	
		// The margin is kept in a local variable because it is needed below to shrink the print
		// area.
		report.setMargin(margin = new Margin(marginPane.getTop(), marginPane.getLeft(), marginPane.getBottom(), marginPane.getRight()));
		
		double ew = sizePane.getWidthValue();	// Element width.
		
		double eh = sizePane.getHeightvalue();	// Element height.
		
		double horizontalGap = labelLayoutPane.getHorizontalInterval();
		
		double verticalGap = labelLayoutPane.getVerticalInterval();
		
		// Figure out page layout.
		
		Vector pageAreas = new Vector();	// A Vector of PageArea.
		
		Size interval = new Size(horizontalGap, verticalGap);	// Create gap size.
		
		Size cellSize = new Size(ew, eh);	// Create cell size.
		
		// Labels are tiled inside the page minus its margins, and positions are relative to that
		// area's top-left corner. For example, a page width of 8.5 with left and right margins of
		// 0.75 leaves 7.0.
		Size printArea = new Size(report.getPageSize().width, report.getPageSize().height);	// New print area.
		
		printArea.width = (float) (printArea.width - margin.left - margin.right);	// Adjust print area according to the left and right margins.
		printArea.height = (float) (printArea.height - margin.top - margin.bottom);	// Adjust print area according to the top and bottom margins.
		
		// Labels are placed left to right, then top to bottom, until getNextDrawPoint returns
		// null. If one label is larger than the print area, none is placed and the page layout is
		// empty.
		Position nextDrawPoint = getNextDrawPoint(null, printArea, interval, cellSize);
		
		while(nextDrawPoint != null) {	// There are still other elements left to be drawn.
			pageAreas.add(new PageArea(nextDrawPoint.x, nextDrawPoint.y, ew, eh));

			nextDrawPoint = getNextDrawPoint(nextDrawPoint, printArea, interval, cellSize);
		}
		
		PageArea[] pageAreasArray = new PageArea[pageAreas.size()];
		
		pageAreas.copyInto(pageAreasArray);	// Copy objects from Vector to an array.
		
		PageLayout pageLayout = new PageLayout(pageAreasArray);	// Create page layout, which determine the layout of the page; it includes a grid of elements.
		
		report.setPageLayout(pageLayout);
		
		SectionElementDef sectionElementDef = new SectionElementDef(report);
		
		// With header and footer hidden, getLastBand below skips the footer and settles on the
		// last visible content band.
		sectionElementDef.getSection().getSectionHeader()[0].setVisible(false);
		sectionElementDef.getSection().getSectionFooter()[0].setVisible(false);
		
		report.addElement(sectionElementDef);

		// The frame is in points, 72 per size unit. For example, a 2.625 by 1 label gives a 189 by
		// 72 frame.
		sectionElementDef.setFrame(new Rectangle(0, 0, (int)(ew * 72), (int)(eh * 72)));

		sectionElementDef.setProperty("gen.layout", "F");
		sectionElementDef.setProperty("gen.fixheight", "T");
		sectionElementDef.setProperty("field.name", "true");

		// Page after current band.
		
		SectionBand sectionBand = getLastBand(sectionElementDef.getSection());	// Get the last band.
		
		// Each label's band breaks the page after it and is given exactly the label height.
		sectionBand.setPageAfter(true);
		
		sectionBand.setHeight((float)eh);	// Set height.
		
		setValueChanged(true);	// Set value changed.
		
		// Property Binding.
	
		binding(sectionElementDef, dlg, 7);

		return report;
	}
	
	// A canceled wizard creates no report.
	return null;
    }
    
    /**
     * get the last band in a report section.
     * 
     * @param section The report section.
     * 
     * @return the last band.
     */
    private SectionBand getLastBand(SectionLens section) {
	// This returns the last visible band. The footer wins when it has a visible band; otherwise
	// the content is searched, recursing into a nested section. It returns null when nothing is
	// visible.
	SectionBand sectionBand = null;
	
	if((sectionBand = getLastBand(section.getSectionFooter())) != null) {	// Find out if the last band is the section footer band.
		return sectionBand;
	}
	else if(section.getSectionContent() instanceof SectionLens) {
		if((sectionBand = getLastBand((SectionLens)section.getSectionContent())) != null) {
			return sectionBand;
		}
		else if((sectionBand = getLastBand(section.getSectionFooter())) != null) {
			return sectionBand;
		}
	}
	else {
		if((sectionBand = getLastBand((SectionBand[])section.getSectionContent())) != null) {
			return sectionBand;
		}
		else if((sectionBand = getLastBand(section.getSectionFooter())) != null) {
			return sectionBand;
		}
	}
	
	return null;
    }
    
    /**
     * Get the last band of a given array of bands. The logic is to get the last "visiable" band.
     * 
     * @param sectionBands The band array that is being examined.
     * 
     * @return the last band in this band array.
     */
    private SectionBand getLastBand(SectionBand[] sectionBands) {
	
	// The scan runs from the end so the last visible band wins. An empty array yields null.
	for(int i = sectionBands.length - 1; i >= 0; i--) {
		if(sectionBands[i].isVisible()) {
			return sectionBands[i];
		}
	}
	
	return null;
    }
    
    /**
     * Get next draw point.
     * 
     * @param lastDrawPoint Last draw point. 
     * @param printArea Print area.
     * @param interval Element gaps.
     * @param cellSize Cell size.
     * 
     * @return Position Next draw point, return null when there is no more draw point.
     */
    private Position getNextDrawPoint(Position lastDrawPoint, Size printArea, Size interval, Size cellSize) {
	
	// No position is returned when any input is null or when a single cell does not fit the print
	// area.
	if(printArea == null || interval == null || cellSize == null || cellSize.width > printArea.width || cellSize.height > printArea.height) {
		return null;
	}
	
	if(lastDrawPoint != null) {
		// Example: with print width 7, cell width 2.5 and gap 0.125, x goes 0, then 2.625. Next
		// comes 5.25, but 5.25 + 2.5 = 7.75 exceeds 7, so it wraps, giving two labels per row.
		double x = lastDrawPoint.x + cellSize.width + interval.width;
		
		if(x + cellSize.width > printArea.width) {	// It won't fit the rest of the print area (this should be the first element in the next line).
			x = 0;
		}
		
		double y = lastDrawPoint.y + cellSize.height + interval.height;
		
		if(x != 0) {
			y = lastDrawPoint.y;	// Just increase x position.
		}
		else {	// It has gone to the very beginning of the next line, now find out if there is still room for another.
			y = lastDrawPoint.y + cellSize.height + interval.height;
			
			// A row that would run past the bottom of the print area ends the tiling.
			if(y + cellSize.height > printArea.height) {	// There is no more room.
				return null;
			}
		}
		
		return new Position(x, y);
	}
	
	// The first label goes at the top-left of the print area.
	return new Position(0.0F, 0.0F);	// Very first position.
    }
    
    /**
     * The two catalog entries are joined with no separator, once per wizard instance.
     */
    final String DESC = Catalog.getCatalog().getString("designer.wizard.mailLabelReport.desc0") +
	    Catalog.getCatalog().getString("designer.wizard.mailLabelReport.desc1");

}
