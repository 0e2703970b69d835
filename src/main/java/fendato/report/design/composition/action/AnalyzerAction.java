package fendato.report.design.composition.action;

import fendato.report.design.action.DesignAction;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

/**
 * AnalyzerAction, this class is used as menu item.
 */
public abstract class AnalyzerAction extends DesignAction {
	/**
	 * Constructor.
	 */
	public AnalyzerAction() {
		super();
	}

	/**
	 * Constructor.
	 */
	public AnalyzerAction(String label, String url, char mnemonic) {
		super(label, url, mnemonic);
	}

	/**
	 * Check if is enabled.
	 */
	public abstract boolean isEnabled();

	/**
	 * Create a menu item from this action.
	 */
	public JMenuItem createMenuItem() {
		JMenuItem item = new JMenuItem(
			Catalog.getCatalog().getString(getLabel()));
		item.addActionListener(this);
		// The new component takes the action's current enabled state as soon as it is registered.
		addComponent(item);
		return item;
	}

	/**
	 * Create a button from this action.
	 */
	public JButton createButton() {
		JButton button = Common2D.createToolButton(this, getIconResource());
		button.setToolTipText(Catalog.getCatalog().getString(getLabel()));
		button.addActionListener(this);
		addComponent(button);
		return button;
	}

	/**
	 * Create a toggle button from this action.
	 */
	public JToggleButton createToggleButton() {
		JToggleButton button = Common2D.createToolButton(this,
			getIconResource(), false);
		button.setToolTipText(Catalog.getCatalog().getString(getLabel()));
		button.addActionListener(this);
		addComponent(button);
		return button;
	}

	/**
	 * Create default component.
	 */
	public JComponent createDefaultComponent() {
		return createButton();
	}

	/**
	 * Get the preferred size of the toolbar button.
	 */
	public Dimension getPreferredSize() {
		// The size comes from the first registered component. The 10x10 fallback applies when none
		// was created or it has been collected.
		if(components.size() > 0) {
			Component comp = (Component) ((WeakReference) components.get(0)).
				get();

			if(comp != null) {
				return comp.getPreferredSize();
			}
		}

		return new Dimension(10, 10);
	}

	/**
	 * Add the components to the list.
	 */
	public void addComponent(Component comp) {
		// Components are held weakly so the action does not keep discarded menus or buttons alive.
		// Cleared entries are pruned by the loops below.
		comp.setEnabled(isEnabled());
		components.add(new WeakReference(comp));
	}

	/**
	 * Enabled/disable this action.
	 */
	public void checkEnabled() {
		// The loop walks backwards so that removing a cleared entry does not shift indexes that
		// are still to be visited.
		for(int i = components.size() - 1; i >= 0; i--) {
			Component comp = (Component)((WeakReference) components.get(i)).
				get();

			if(comp == null) {
				components.remove(i);
			}
			else {
				comp.setEnabled(isEnabled());
			}
		}
	}

	/**
	 * Change the selection state if this action creates a toggle button.
	 */
	public void changeState(boolean checked) {
		for(int i = components.size() - 1; i >= 0; i--) {
			Component comp = (Component)((WeakReference) components.get(i)).
				get();

			if(comp == null) {
				components.remove(i);
			}
			else if(comp instanceof JToggleButton) {
				((JToggleButton) comp).setSelected(checked);
			}
		}
	}

	/**
	 * Check if this action is selected.
	 */
	public boolean isSelected() {
		// This returns the state of the last live toggle button in the list, or false if there is
		// none. Entries before that button are not pruned.
		for(int i = components.size() - 1; i >= 0; i--) {
			Component comp = (Component)((WeakReference) components.get(i)).
				get();

			if(comp == null) {
				components.remove(i);
			}
			else if(comp instanceof JToggleButton) {
				return ((JToggleButton) comp).isSelected();
			}
		}

		return false;
	}

	protected List components = new ArrayList();
}
