/*
 * Starts editing the condition of the worksheet table named in the constructor by firing an
 * EditConditionEvent through the WSContext, and it is always enabled.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditConditionEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSEmbeddedTable;

import java.awt.event.ActionEvent;

/**
 * ConditionAction, edit the condition of a worksheet table in Design Pane.
 */
public class ConditionAction extends AnalyzerAction {
	public ConditionAction(WSContext context, String name) {
		super("Condition", "/fendato/report/design/composition/images/" +
			"filter.gif", ' ');
		this.context = context;
		this.name = name;
	}

	/**
	 * Action performed.
	 */
	public void actionPerformed(ActionEvent e) {
		// The object is cast to WSDataTable, so the name must refer to a data table.
		WSDataTable wsTable = (WSDataTable) context.getObject(name);

		// On an embedded table, any editing in progress is stopped before the event is fired.
		if(wsTable instanceof WSEmbeddedTable) {
			((WSEmbeddedTable) wsTable).stopEditing();
		}

		context.fireAssetEvent(new EditConditionEvent(name));
	}

	/**
	 * Check if is enabled.
	 */
	public boolean isEnabled() {
		return true;
	}

	private WSContext context = null;
	private String name = null;
}
