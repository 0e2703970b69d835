package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.ConvertEmbeddedEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSEmbeddedTable;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.List;

/**
 * This action converts a table to an embedded table.
 */
public class TableConvertAction extends AnalyzerAction {
    /**
     * Constructor.
     * @param context the specified workspace context.
     * @param pt the specified location.
     */
    public TableConvertAction(WSContext context, Point pt) {
	// The point given here is sent unchanged with the convert event.
	super("Convert to embedded table", null, ' ');	
	this.context = context;
	this.pt = pt;
    }

    /**
     * Perform the action.
     * @param evt the specified action event.
     */
    public void actionPerformed(ActionEvent evt) {
	WSDataTable datatable;
		
	List selos = context.getSelectedObjects();
	// isEnabled allows this only for exactly one selected data table that is not already embedded.
	datatable = (WSDataTable) selos.get(0);

	ConvertEmbeddedEvent event = new ConvertEmbeddedEvent(
	    datatable.getName(), pt);
	context.fireAssetEvent(event);
    }

    /**
     * Is this action enabled?
     * @return true if enabled, false otherwise.
     */
    public boolean isEnabled() {
	List selos = context.getSelectedObjects();
	
	if(selos == null || selos.size() != 1) {
	    return false;
	}
	
	// An embedded table also passes the data table check below, so it has to be rejected first.
	if(selos.get(0) instanceof WSEmbeddedTable) {
	    return false;
	}

	return (selos.get(0) instanceof WSDataTable);
    }

    private WSContext context;
    private Point pt;
}
