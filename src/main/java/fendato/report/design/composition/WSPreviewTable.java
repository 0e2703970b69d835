package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.design.composition.action.AnalyzerAction;
import fendato.report.design.composition.action.ExportWSTableAction;
import fendato.report.design.composition.action.FirstPageAction;
import fendato.report.design.composition.action.InputPageAction;
import fendato.report.design.composition.action.LastPageAction;
import fendato.report.design.composition.action.NextPageAction;
import fendato.report.design.composition.action.PreviousPageAction;
import fendato.uql.asset.internal.WSAssemblyInfo;

import java.awt.Color;
import java.util.List;

import javax.swing.JLabel;

/**
 * WSPreviewTable, this class shows a preview table in data worksheet.
 *
 */
public class WSPreviewTable extends WSDataTable
{
	/**
	 * Constructor.
	 */
	public WSPreviewTable(WSAssemblyInfo info, WSContext context,
		boolean designMode) {
		// The colours are assigned after the superclass constructor runs, so they replace any
		// colours set during construction.
		super(info, context, designMode);

		foregroundC = Color.white;
		backgroundC = new Color(150, 200, 140);
	}

	protected JLabel getDragLabel() {
		return new JLabel();
	}

	/**
	 * Create all actions(including menu items) used to manipulate
	 * the icon.
	 */
	protected AnalyzerAction[] getActions() {
		// Both arrays are kept in fields so resetActions can refresh them later. Each call builds
		// fresh actions and replaces the earlier ones.
		inputAction = new InputPageAction(context, getName());
		actions = new AnalyzerAction[] {
			new FirstPageAction(context, getName()),
			new PreviousPageAction(context, getName()),
			inputAction,
			new NextPageAction(context, getName()),
			new LastPageAction(context, getName()),
			new ExportWSTableAction(context, getName())
		};

		return actions;
	}

	/**
	 * Initialize the inner components.
	 * @param list the components which have the asset events fired.
	 */
	protected void addComponents(List list) {
		super.addComponents(list);

		// Once the components are rebuilt, re-sync the paging actions so their enabled state and
		// page info match the current page.
		resetActions();
	}

	/**
	 * Refresh the title panel.
	 */
	protected void refreshTitle() {
		getTitlePane().repaint();
		super.refreshTitle();
	}

	/**
	 * Get the current page.
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Set the current page.
	 */
	public void setCurrentPage(int idx) {
		// The index is not checked against the max page. The actions are re-evaluated with
		// whatever value is stored.
		this.currentPage = idx;
		resetActions();
	}

	/**
	 * This method is used to set the selection state of the object.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * This method is used to get the max page.
	 */
	public int getMaxPage() {
		return maxpage;
	}

	/**
	 * This method is used to set the max page. A negative value marks
	 * the page count as not completed.
	 */
	public void setMaxPage(int page) {
		// A negative page encodes an incomplete count as -n - 1. For example, -6 stores maxpage 5
		// with completed false, while 5 stores 5 with completed true.
		completed = page >= 0;
		maxpage = completed ? page : -page - 1;
		resetActions();
	}

	/**
	 * This does nothing until getActions has run, because both fields start out null.
	 */
	private void resetActions() {
		for(int i = 0; actions != null && i < actions.length; i++) {
			actions[i].checkEnabled();
		}

		if(inputAction != null) {
			inputAction.setPageInfo(currentPage, maxpage, completed);
		}
	}

	private int currentPage = 0;
	private int maxpage = 0;
	private boolean completed = false;

	private InputPageAction inputAction = null;
	private AnalyzerAction[] actions = null;
}
