package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditConditionEvent;

import java.awt.event.ActionEvent;

/**
 * EditConditionAction, edit the condition of a worksheet object.
 */
public class EditConditionAction extends AnalyzerAction {
	/**
	 * Constructor.
	 */
	public EditConditionAction(WSContext context, String name) {
		super("Edit", "/fendato/report/design/composition/images/edit.gif", ' ');
		this.context = context;
		this.name = name;
	}

	/**
	 * Action performed.
	 */
	public void actionPerformed(ActionEvent e) {
		// The action only fires the event for the name fixed at construction. The editing itself
		// is left to whoever handles the event.
		context.fireAssetEvent(new EditConditionEvent(name));
	}

	/**
	 * Check if is enabled.
	 */
	public boolean isEnabled() {
		// The action is always enabled. It does not check whether the named object still exists.
		return true;
	}

	private WSContext context = null;
	private String name = null;
}
