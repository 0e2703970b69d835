package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.design.composition.CompositionUtil;

import java.awt.event.ActionEvent;

/**
 * This action shows the union dialog and unions tables.
 */
public class UnionAction extends AnalyzerAction {
    /**
     * Constructor.
     *
     * @param context the specified AnalyzerContext instance.
	 */
	public UnionAction(AnalyzerContext context) {
		super("Union", "/fendato/report/design/composition/images/union.gif", ' ');
		this.context = context;
	}

	/**
	 * Perform the action.
	 */
	public void actionPerformed(ActionEvent evt) {
		// 1536 is the union merge type
		CompositionUtil.mergeTables(context, 1536);
	}

	/**
	 * Is this action enabled?
	 * @return true if enabled, false otherwise.
	 */
	public boolean isEnabled() {
		WSContext ws = context.getCurrentWSContext();
		// Enabled only with a current worksheet whose mergeable tables are not null.
		return ws != null && CompositionUtil.getMergeableTables(ws) != null;
	}

	private AnalyzerContext context = null;
}
