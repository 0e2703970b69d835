/*
 * Offers a "Mirror" command for the single selected workspace object. It fires a
 * MirrorAssemblyEvent that carries the object's name and the location given at construction.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.MirrorAssemblyEvent;
import fendato.report.design.composition.WSDataTable;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.List;

/**
 * This action mirrors a table.
 */
public class TableMirrorAction extends AnalyzerAction {
	public TableMirrorAction(WSContext context, Point point) {
		super("Mirror", null, ' ');

		this.context = context;
		this.pt = point;
	}

	public void actionPerformed(ActionEvent evt) {
		WSDataTable datatable;

		List selos = context.getSelectedObjects();
		// Relies on isEnabled having confirmed exactly one selection, and casts that first entry
		// to WSDataTable to read its name.
		datatable = (WSDataTable) selos.get(0);

		MirrorAssemblyEvent event = new MirrorAssemblyEvent(datatable.getName(), pt);
		context.fireAssetEvent(event);
	}

	public boolean isEnabled() {
		List selos = context.getSelectedObjects();

		if (selos == null || selos.size() != 1) {
			return false;
		}

		return true;
	}

	private WSContext context;
	private Point pt;
}
