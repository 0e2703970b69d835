/*
 * Lets a bean report design pane insert a report bean picked from a modal selection dialog, and
 * keeps a table of actions keyed by delegate action; insertBean builds the bean element first and
 * only fills in its bean name once a choice is made.
 */
package fendato.report.jbuilder;

import com.borland.primetime.actions.DelegateAction;

import fendato.report.BeanSheet;
import fendato.report.design.BeanDesignPane;
import fendato.report.design.DesignPane;
import fendato.report.internal.BeanElementDef;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;

import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class JBBeanDesignPane extends BeanDesignPane implements JBDesignView {

	public Action getAction(DelegateAction da) {
		return (Action)actions.get(da);
	}

	public void putAction(DelegateAction da, Action action) {
		actions.put(da, action);
	}

	/**
	 * Insert a report bean in this pane.
	 */
	public String insertBean(boolean show) {
		BeanElementDef elem = new BeanElementDef(sheet, null);
		// The ID is made unique before the dialog opens, and the element's ID is returned whether
		// or not a bean was chosen.
		makeIDUnique(elem);

		String bean = JBBeanSelectionPane.selectBean(Common2D.findFrame(this), null, true);

		if(bean != null) {
			// A bean sheet whose file name equals the chosen bean would contain itself, so the
			// insert is refused and null returned.
			if(sheet instanceof BeanSheet &&
			   getFileName() != null && getFileName().equals(bean)) {
				JOptionPane.showMessageDialog(this,
					"A Report Bean cannot be inserted into itself!",
					Catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);

				return null;
			}

			elem.setBeanName(bean);
			DesignPane.DesignPage page = getCurrentPage();

			// The insert flag is true when asked to show the bean or when the current page is in a
			// fixed frame.
			if(show || (page != null && page.isCurrentFixedFrame())) {
				insert(elem, true);
			}
			else {
				insert(elem, false);
			}
		}

		return elem.getID();
	}

	private Hashtable actions = new Hashtable();
}
