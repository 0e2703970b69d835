/*
 * Opens the column type dialog for one column of a worksheet table. Both actionPerformed and
 * isEnabled find the table the same way. There must be exactly one selected object of type 4,
 * looked up by name in the shared WSContext, and it must have exactly one selected column.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSEmbeddedTable;
import fendato.report.design.composition.WSObject;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.util.ItemList;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * ColumnTypeAction, invoke column type dialog in Design Pane.
 */
public class ColumnTypeAction extends AnalyzerAction {
	/**
	 * Constructor.
	 */
	public ColumnTypeAction(WSContext context) {
		super("Column Type", null, ' ');
		this.context = context;
	}

	/**
	 * Action performed.
	 */
	public void actionPerformed(ActionEvent e) {
		String tname = null;
		List slist = context.getSelectedObjects();

		if(slist.size() == 1) {
			WSObject obj = (WSObject) slist.get(0);

			// type 4 is a table object
			if(obj.getType() == 4) {
				tname = obj.getName();
			}
		}

		// Nothing further happens unless a single table object is selected; two objects, or one
		// object of another type, end here.
		if(tname == null) {
			return;
		}

		WSDataTable wsTable = (WSDataTable) context.getObject(tname);
		ItemList columns = wsTable.getSelectedColumns();

		if(columns.size() != 1) {
			return;
		}

		ColumnInfo cinfo = (ColumnInfo) columns.getItem(0);
		context.showColumnTypeDialog(wsTable.getName(), cinfo);
	}

	/**
	 * Check if is enabled.
	 */
	public boolean isEnabled() {
		String tname = null;
		List slist = context.getSelectedObjects();

		if(slist.size() == 1) {
			WSObject obj = (WSObject) slist.get(0);

			// type 4 is a table object
			if(obj.getType() == 4) {
				tname = obj.getName();
			}
		}

		if(tname == null) {
			return false;
		}

		WSDataTable wsTable = (WSDataTable) context.getObject(tname);
		ItemList columns = wsTable.getSelectedColumns();

		if(columns.size() != 1) {
			return false;
		}

		ColumnInfo cinfo = (ColumnInfo) columns.getItem(0);

		// The action is enabled only for an expression column, or for any column when the table is
		// a WSEmbeddedTable. actionPerformed does not repeat this test.
		return cinfo.getColumnRef().isExpression() ||
			wsTable instanceof WSEmbeddedTable;
	}

	private WSContext context;
}
