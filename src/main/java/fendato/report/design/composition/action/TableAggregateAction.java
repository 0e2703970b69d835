package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditAggregateEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSEmbeddedTable;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * This action edits the group and aggregate settings of a table.
 */
public class TableAggregateAction extends AnalyzerAction {
    /**
     * Constructor.
     * @param context the specified workspace context.
     */
    public TableAggregateAction(WSContext context) {
	super("Group and Aggregate", null, ' ');	
	this.context = context;
    }

    /**
     * Perform the action.
     * @param evt the specified action event.
     */
    public void actionPerformed(ActionEvent evt) {
	WSDataTable datatable;
		
	List selos = context.getSelectedObjects();
	// Only the first selected object is used; isEnabled allows this action only when exactly one
	// data table is selected.
	datatable = (WSDataTable) selos.get(0);
		
	// Ends any cell edit in progress on an embedded table before the aggregate event is fired.
	if(datatable instanceof WSEmbeddedTable) {
	    ((WSEmbeddedTable) datatable).stopEditing();
	}
	
	EditAggregateEvent event = new EditAggregateEvent(datatable.getName());
	context.fireAssetEvent(event);
	context.getAnalyzerContext().resetActions();
    }

    /**
     * Is this action enabled?
     * @return true if enabled, false otherwise.
     */
    public boolean isEnabled() {
	List selos = context.getSelectedObjects();
	
	if(selos.size() != 1) {
	    return false;
	}
	
	return (selos.get(0) instanceof WSDataTable);
    }

    private WSContext context;
    private String name;
}
