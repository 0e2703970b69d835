/*
 * Dialog that steps through WizardPane tabs with Back, Next, Finish and Cancel buttons.
 * addWizardPane keeps paneList in the same order as the tabs and tracks the shown pane in
 * currentPane. Switching tabs runs the leaving pane's update and the new pane's populate, and
 * blocks forward jumps past an invalid pane. setEnable recomputes the buttons after each add,
 * remove, tab switch or CanSwitchToNext event from the shown pane. After the dialog closes,
 * isCanceled tells Finish apart from Cancel or closing the window.
 */
package fendato.report.design.wizard;

import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WizardDialog extends JDialog {
	public WizardDialog(Dialog parent) {
		super(parent);

		init();
	}

	public void addWizardPane(WizardPane pane) {
		paneList.add(pane);
		tabPane.addTab(pane.getTitle(), pane);
		// On the first addTab the tabbed pane selects the new tab itself, and its change event
		// runs while currentPane is still null, so nothing is updated; this line then records the
		// selection.
		currentPane = (WizardPane)tabPane.getSelectedComponent();
		pane.addPropertyChangeListener(new CanNextChangeListener());
		pane.populate();
		setEnable();
	}

	public void removeWizardPane(WizardPane pane) {
		paneList.remove(pane);
		tabPane.remove(pane);
		// Becomes null once the last tab is removed, and setEnable then leaves the buttons as they
		// were.
		currentPane = (WizardPane)tabPane.getSelectedComponent();
		setEnable();
	}

	private void init() {
		JPanel buttonsP = new JPanel();
		buttonsP.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonsP.add(backB);
		buttonsP.add(nextB);
		buttonsP.add(finishB);
		buttonsP.add(cancelB);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttonsP, BorderLayout.SOUTH);
		getContentPane().add(tabPane, BorderLayout.CENTER);

		tabPane.addChangeListener(new TabChangeListener());

		backB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				back();
			}
		});

		nextB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next();
			}
		});

		finishB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finish();
			}
		});

		cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});

		// closing the window is a cancel
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	public boolean isCanceled() {
		return canceled;
	}

	private void back() {
		int index = tabPane.getSelectedIndex();
		if(index > 0) {
			tabPane.setSelectedIndex(index - 1);
		}
	}

	private void next() {
		// Only the selection moves here; TabChangeListener checks the panes passed over and may
		// snap back.
		int index = tabPane.getSelectedIndex();
		if(index < tabPane.getTabCount() - 1) {
			tabPane.setSelectedIndex(index + 1);
		}
	}

	private void finish() {
		if(currentPane != null) {
			// Only the shown pane is checked with a message and committed here, because panes left
			// earlier were committed by the tab change listener; canceled stays false.
			if(!currentPane.canSwitchToNext(false)) {
				return;
			}
			currentPane.update();
		}
		dispose();
	}

	private void cancel() {
		// The shown pane is not updated, so text typed since its last update is not stored.
		canceled = true;
		dispose();
	}

	private void setEnable() {
		if(currentPane != null && paneList.size() > 0) {
			// With three panes showing the middle one, Back is on, Next is on only if that pane
			// passes, and Finish only if all three pass the silent check.
			backB.setEnabled(currentPane != paneList.elementAt(0));
			nextB.setEnabled(currentPane != paneList.elementAt(paneList.size() - 1) &&
							 currentPane.canSwitchToNext(true));
			boolean allValid = true;
			for(int i = 0; i < paneList.size(); i++) {
				allValid = allValid && ((WizardPane)paneList.elementAt(i)).canSwitchToNext(true);
			}
			finishB.setEnabled(allValid);
			// Enter triggers Next while the user can go on, and Finish otherwise.
			if(nextB.isEnabled()) {
				getRootPane().setDefaultButton(nextB);
			}
			else {
				getRootPane().setDefaultButton(finishB);
			}
		}
	}

	class TabChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			int sel = tabPane.getSelectedIndex();
			int index = tabPane.indexOfComponent(currentPane);
			// Only forward jumps are checked, each pane from the current one up to but not
			// including the target; clicking tab 2 from tab 0 checks panes 0 and 1 and snaps back
			// at the first failure.
			if(index < sel && index > -1) {
				for(int i = index; i < sel; i++) {
					if(!((WizardPane)tabPane.getComponentAt(i)).canSwitchToNext(false)) {
						// This reselection fires stateChanged again, and that nested call finds
						// currentPane selected, so it only refreshes the buttons.
						tabPane.setSelectedComponent(currentPane);
						break;
					}
				}
			}
			// After a rejected jump the selection equals currentPane again, so no update or
			// populate runs.
			if(currentPane != null && currentPane != tabPane.getSelectedComponent()) {
				currentPane.update();
				currentPane = (WizardPane)tabPane.getSelectedComponent();
				currentPane.populate();
			}
			setEnable();
		}
	}

	class CanNextChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			WizardPane pane = (WizardPane) e.getSource();
			// Events from panes that are not showing are ignored.
			if(e.getPropertyName().equals(WizardPane.CanSwitchToNext) && pane == currentPane) {
				setEnable();
			}
		}
	}

	private JButton backB = new JButton(Catalog.getCatalog().getString("<<Back"));
	private JButton nextB = new JButton(Catalog.getCatalog().getString("Next>>"));
	private JButton finishB = new JButton(Catalog.getCatalog().getString("Finish"));
	private JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
	private JTabbedPane tabPane = new JTabbedPane();

	/**
	 * Holds panes in the order added; setEnable uses its first and last elements to decide Back
	 * and Next.
	 */
	private Vector paneList = new Vector();
	private WizardPane currentPane = null;
	private boolean canceled = false;
}
