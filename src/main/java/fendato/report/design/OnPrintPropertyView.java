package fendato.report.design;

import fendato.report.ReportElement;

/**
 * OnPrintPropertyView is used to edit the global onPrint script for
 * the report.
 *
 */

public class OnPrintPropertyView extends ScriptPropertyView {
	/**
	 * Create a OnPrintPropertyView.
	 */
	public OnPrintPropertyView() {
		super();
	}

	/**
	 * Create a OnPrintPropertyView.
	 */
	public OnPrintPropertyView(String titles) {
		super(titles);
	}

	/**
	 * Set script.
	 * @param script script.
	 */
	protected void setScript(ReportElement elem, String script) {
		// Only the report-level script is stored here; a non-null element leaves the report
		// unchanged.
		if (elem == null) {
			context.getReport().setOnPrint(script);
		}
	}

	/**
	 * Get script.
	 */
	protected String getScript(ReportElement elem) {
		if (context == null || context.getReport() == null) {
			return null;
		}

		return context.getReport().getOnPrint();
	}

	/**
	 * Check if the property supports editing.
	 */
	public boolean supportsEditing() {
		// Editable only when no element is selected, which matches setScript writing only for a
		// null element.
		if (context == null || getSelectedElement() != null) {
			return false;
		}

		return true;
	}
}
