package fendato.report.design;

import fendato.report.ReportElement;

/**
 * OnInitPropertyView is used to edit the global OnInit script for
 * the report.
 *
 */

public class OnInitPropertyView extends ScriptPropertyView {
	/**
	 * Create a OnInitPropertyView.
	 */
	public OnInitPropertyView() {
		super();
	}

	/**
	 * Create a OnInitPropertyView.
	 */
	public OnInitPropertyView(String titles) {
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
			context.getReport().setOnInit(script);
		}
	}

	/**
	 * Get script.
	 */
	protected String getScript(ReportElement elem) {
		if (context == null || context.getReport() == null) {
			return null;
		}

		return context.getReport().getOnInit();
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
