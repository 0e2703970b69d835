package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.design.ConditionDialog;
import fendato.uql.util.XSourceInfo;

import java.awt.Frame;

/**
 * AssetConditionDialog, the dialog for selecting the condition on source
 * worksheet.
 *
 */
public class AssetConditionDialog extends ConditionDialog {
	/**
	 * Constructor.
	 */
	public AssetConditionDialog(Frame parent, WSContext context,
		String tableName, String[] vars, XSourceInfo source) {
		super(parent);
		// The dialog is modal, so showing it blocks until it closes.
		setModal(true);
		this.context = context;
		this.tableName = tableName;
		this.vars = vars;
		this.source = source;
	}

	/**
	 * Create the condition pane.
	 */
	protected void createConditionPane() {
		// The last argument is always null.
		cndpane = new AssetConditionPane(context, tableName, source, vars,
										 null);
	}

	private WSContext context;
	private String tableName;
	private String[] vars;
	private XSourceInfo source;
}
