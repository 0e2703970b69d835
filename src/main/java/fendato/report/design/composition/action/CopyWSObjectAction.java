package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;

import java.awt.event.ActionEvent;

/**
 * CopyWSObjectAction, copy selected object in Design Pane.
 */
public class CopyWSObjectAction extends AnalyzerAction {
	public CopyWSObjectAction(WSContext context) {
		super("Copy", "", ' ');
		this.context = context;
	}

	/**
	 * Action performed.
	 */
	public void actionPerformed(ActionEvent e) {
		// Copying is delegated to the context. The action is always enabled, so this runs even
		// with nothing selected.
		context.copyObject();
	}

	/**
	 * Check if is enabled.
	 */
	public boolean isEnabled() {
		return true;
	}

	private WSContext context = null;
}
