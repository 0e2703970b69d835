/*
 * Deletes the chosen columns of the single selected worksheet table by firing a DeleteColumnEvent.
 * isEnabled uses getColumnInfos to decide which selected columns may go. It then checks the
 * table's private column selection so that a deletion never removes every column. actionPerformed
 * repeats that check before acting, which also guarantees the table name is set.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.DeleteColumnEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSEmbeddedTable;
import fendato.report.design.composition.WSObject;
import fendato.uql.ColumnSelection;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.uql.asset.internal.ComposedTableAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.util.ItemList;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * DeleteColumnAction, delete selected columns in Design Pane.
 */
public class DeleteColumnAction extends AnalyzerAction {
	/**
	 * Constructor.
	 */
	public DeleteColumnAction(WSContext context) {
		super("Delete Column(s)", null, ' ');
		this.context = context;
	}

	/**
	 * Action performed.
	 */
	public void actionPerformed(ActionEvent e) {
		if(!isEnabled()) {
			return;
		}

		String tname = null;
		List slist = context.getSelectedObjects();

		if(slist.size() == 1) {
			WSObject obj = (WSObject) slist.get(0);

			// type 4 is a table object
			if(obj.getType() == 4) {
				tname = obj.getName();
			}
		}

		WSDataTable wsTable = (WSDataTable) context.getObject(tname);
		ItemList columns = getColumnInfos(wsTable);
		DeleteColumnEvent evt = new DeleteColumnEvent(tname, columns);
		context.fireAssetEvent(evt);
		context.stopEditing();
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

		// Tables reporting isEmbedded never allow column deletion.
		if(wsTable.isEmbedded()) {
			return false;
		}

		ItemList columns = getColumnInfos(wsTable);
		TableAssemblyInfo info =
			(TableAssemblyInfo) wsTable.getAssemblyInfo();
		ColumnSelection sel = info.getPrivateColumnSelection();
		// delete becomes true once some column would stay. cdelete starts true except for a
		// WSEmbeddedTable, which also needs a remaining column that is not an expression. For
		// example, with columns A and B both deletable and both selected, neither stays, delete
		// stays false and the action is disabled.
		boolean delete = false;
		boolean cdelete = !(wsTable instanceof WSEmbeddedTable);

		for(int i = 0; i < sel.getAttributeCount(); i++) {
			ColumnRef ref = (ColumnRef) sel.getAttribute(i);

			if(!containsColumn(columns, ref)) {
				if(!ref.isExpression()) {
					cdelete = true;
				}

				delete = true;
			}

			// Both conditions are already met, so later columns cannot change the result.
			if(cdelete && delete) {
				break;
			}
		}

		return columns.size() > 0 && delete && cdelete;
	}

	private boolean containsColumn(ItemList list, ColumnRef ref) {
		for(int i = 0; i < list.size(); i++) {
			ColumnInfo info = (ColumnInfo) list.getItem(i);

			if(info.getColumnRef().equals(ref)) {
				return true;
			}
		}

		return false;
	}

	private ItemList getColumnInfos(WSDataTable wsTable) {
		TableAssemblyInfo info =
			(TableAssemblyInfo) wsTable.getAssemblyInfo();
		ItemList columns = wsTable.getSelectedColumns();
		// Expression columns can always be deleted. Other columns can be deleted only when the
		// table's assembly info is not a ComposedTableAssemblyInfo, so selected base columns of a
		// composed table are left out of the deletion.
		boolean simple = !(info instanceof ComposedTableAssemblyInfo);
		ItemList dels = new ItemList();

		for(int i = 0; i < columns.size(); i++) {
			ColumnInfo cinfo = (ColumnInfo) columns.getItem(i);

			if(cinfo.getColumnRef().isExpression()) {
				dels.addItem(cinfo);
			}
			else if(simple) {
				dels.addItem(cinfo);
			}
		}

		return dels;
	}

	private WSContext context;
}
