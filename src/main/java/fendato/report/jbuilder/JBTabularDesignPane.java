package fendato.report.jbuilder;

import com.borland.primetime.actions.DelegateAction;

import fendato.report.BeanSheet;
import fendato.report.design.DesignPane;
import fendato.report.design.TabularDesignPane;
import fendato.report.internal.BeanElementDef;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;

import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class JBTabularDesignPane extends TabularDesignPane implements JBDesignView {
	/**
	 * Get an Action associated with the specified DelegateAction.
	 * @return the Action instance for the specified DelegateAction.
	 */
	public Action getAction(DelegateAction action) {
		// Returns null when no action has been bound to this delegate action.
		return (Action)actions.get(action);
	}

	/**
	 * Put an action into this DelegateHandler. This can be called from DesignAction.
	 * @param daction the delegate action to bind.
	 * @param action the action to be called.
	 */
	public void putAction(DelegateAction daction, Action action) {
		actions.put(daction, action);
	}

	/**
	 * Insert Java Bean.
	 */
	public  String insertBean(boolean fixed) {
		DesignPane.DesignPage page;
		BeanElementDef comp = new BeanElementDef(sheet, null);
		// The ID is made unique before the bean dialog opens. Even on cancel this element's ID is
		// returned, though it was never inserted.
		makeIDUnique(comp);

		String bean = JBBeanSelectionPane.selectBean(
			Common2D.findFrame(this), null, true);

		if(bean == null) {
			return comp.getID();
		}

		// A bean sheet may not contain itself. The pane's file name is compared with the chosen
		// bean name.
		if(sheet instanceof BeanSheet && getFileName() != null &&
			getFileName().equals(bean)) {
			JOptionPane.showMessageDialog(this,
				"A Report Bean cannot be inserted into itself!", Catalog.getString("Error"),
				JOptionPane.ERROR_MESSAGE);

			// null is returned only in this self-insertion case.
			return null;
		}

		comp.setBeanName(bean);

		page = getCurrentPage();

		// page may be null when no page is current. The null check keeps isCurrentFixedFrame from
		// being called on it.
		if(!fixed && (page == null || !page.isCurrentFixedFrame())) {
			insert(comp, false);
		}
		else {
			insert(comp, true);
		}

		return comp.getID();
	}

	/**
	 * The actions handled by this delegate handler.
	 */
	private Hashtable actions = new Hashtable();
}
