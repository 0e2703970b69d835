package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.RotateTableEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSObject;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.List;

/**
 * This action rotates a table.
 */
public class TableRotateAction extends AnalyzerAction {
    /**
     * Constructor.
     * @param context the specified workspace context.
     * @param point the specified location.
     */
    public TableRotateAction(WSContext context, Point point) {
	super("Rotate", null, ' ');
	
	this.context = context;
	this.pt = point;
    }

    /**
     * Perform the action.
     * @param evt the specified action event.
     */
    public void actionPerformed(ActionEvent evt) {
	WSDataTable datatable;
	
	List selos = context.getSelectedObjects();
	// isEnabled allows this only when exactly one object is selected and it is a data table.
	datatable = (WSDataTable)selos.get(0);

	// The point given at construction is sent unchanged with the rotate event.
	RotateTableEvent event = new RotateTableEvent(datatable.getName(), pt);
	context.fireAssetEvent(event);
    }

	/**
	 * Is this action enabled?
	 * @return true if enabled, false otherwise.
	 */
	public boolean isEnabled() {
		List selos = context.getSelectedObjects();

		// A null, empty or multiple selection disables the action.
		if(selos != null && selos.size() == 1) {
			return (WSObject) selos.get(0) instanceof WSDataTable;
		}

		return false;
	}

	private WSContext context;
	private Point pt;
}
