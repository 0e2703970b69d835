/*
 * An always-enabled action that opens the message console each time it fires, by calling
 * MessageDialog.showDialog with true.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.design.MessageDialog;

import java.awt.event.ActionEvent;

/**
 * ConsoleAction, show console dialog.
 */
public class ConsoleAction extends AnalyzerAction {
	public ConsoleAction(AnalyzerContext context) {
		super("Console", "/fendato/report/design/composition/images/" +
			"console.gif", ' ');
		this.context = context;
	}

	/**
	 * Action performed.
	 */
	public void actionPerformed(ActionEvent e) {
		MessageDialog.showDialog(true);
	}

	/**
	 * Check if is enabled.
	 */
	public boolean isEnabled() {
		return true;
	}

	private AnalyzerContext context = null;
}
