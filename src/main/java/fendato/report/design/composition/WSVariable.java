package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.design.composition.action.AnalyzerAction;
import fendato.report.design.composition.action.EditVariableAction;
import fendato.uql.asset.internal.WSAssemblyInfo;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * WSVariable, this class shows a variable in analysis sheet.
 */
public class WSVariable extends WSObject {
	/**
	 * Constructor.
	 */
	public WSVariable(WSAssemblyInfo info, WSContext context,
		boolean designMode) {
		super(info, context, designMode);
		// getPopupMenu appends the edit item to the superclass menu, so the title menu always
		// contains it.
		titleMenu = getPopupMenu();
	}

	/**
	 * Get the object type.
	 */
	public int getType() {
		// Callers branch on this code. The actions treat 4 as a table, so a variable is never
		// taken for one.
		return 3;
	}

	/**
	 * Create the popup menu.
	 */
	protected JPopupMenu getPopupMenu() {
		JPopupMenu menu = super.getPopupMenu();
		menu.add(new EditVariableAction(context, getName()).createMenuItem());
		return menu;
	}

	/**
	 * Get the title icon.
	 */
	protected ImageIcon getTitleIcon() {
		return new ImageIcon(getClass().getResource("/fendato/report/design/" +
			"composition/images/object_variable.gif"));
	}

	/**
	 * Create all actions(including menu items) used to manipulate
	 * the icon.
	 */
	protected AnalyzerAction[] getActions() {
		AnalyzerAction autoUpdate = getAutoUpdateAction();
		// The array is sized to 1 or 2 so it never holds a null slot. The edit action is always
		// first.
		AnalyzerAction[] actions = new AnalyzerAction[autoUpdate != null ?
			2 : 1];
		actions[0] = new EditVariableAction(context, getName());

		if(autoUpdate != null) {
			actions[1] = autoUpdate;
		}

		return actions;
	}
}
