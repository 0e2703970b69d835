/*
 * Lists a presenter's bean properties as name/value rows and writes each value edited in column 1
 * back to the presenter reference. Values come from the reference's stored parameters and fall
 * back to a freshly created presenter's getter when none is stored. The table listener is detached
 * while rows are rebuilt, so filling the table does not write values back.
 */
package fendato.report.design;

import fendato.report.Presenter;
import fendato.report.ReportLog;
import fendato.report.internal.table.PresenterRef;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyDescriptor;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * PresenterPropertyPane is the pane used to edit the parameters of
 * a presenter.
 */
public class PresenterPropertyPane extends BeanPropertyPane {
	/**
	 * Create a property dialog.
	 */
	public static void show(Component parent, PresenterRef presenter) {
		JDialog win = new JDialog(Common2D.findFrame(parent));
		PresenterPropertyPane pane = new PresenterPropertyPane();
		JButton close = new JButton(Catalog.getCatalog().getString("Close"));

		win.setModal(true);
		win.setTitle(Catalog.getCatalog().getString("Presenter"));
		win.getContentPane().setLayout(new BorderLayout(2, 2));
		pane.setPresenter(presenter);
		win.getContentPane().add(pane, BorderLayout.CENTER);

		JPanel bottomPanel = new CommandPanel();
		bottomPanel.add(close);

		win.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any edit still open in the table is ended before the window is disposed.
				pane.stopEditing();
				win.dispose();
			}
		});
		
		Tool.show(win);
	}
	
	/**
	 * Set the presenter.
	 */
	public void setPresenter(PresenterRef presenter) {
		this.presenter = presenter;
		// Detaching the listener during the rebuild keeps the rows that populateEditors adds from
		// being written back as parameter changes.
		tableMD.removeTableModelListener(tmlistener);
		populateEditors();
		tableMD.addTableModelListener(tmlistener);
	}

	// set a property value to the presenter
	private void setProperty(int row) {
		// With no presenter the call does nothing; column 0 holds the property name and column 1
		// its value.
		if(presenter != null) {
			String name = (String) tableMD.getValueAt(row, 0);
			Object value = tableMD.getValueAt(row, 1);
			presenter.setParameter(name, value);
		}
	}
	
	/**
	 * Populate the editors.
	 */
	protected void populateEditors() {
		if(presenter == null) {
			tableMD.setRowCount(0);
			return;
		}

		stopEditing();
		tableMD.setRowCount(0);
		// editors gets one entry per added row, in the same order as the table rows.
		editors.removeAllElements();

		// Any exception other than one from reading a property value stops the fill and is logged.
		// Rows added so far remain.
		try {
			PropertyDescriptor[] descriptors =
				presenter.getPropertyDescriptors();
			Presenter instance = presenter.createPresenter();

			// Null descriptors leave the table empty, and a descriptor with a null name adds
			// neither a row nor an editor, which keeps the two aligned.
			for(int f = 0; descriptors != null && f < descriptors.length; f++) {
				String field = descriptors[f].getName();

				if(field != null) {
					Object value = presenter.getParameter(field);
					Object editor = getEditor(descriptors[f]);
				
					// fall back to the presenter's own property value
					if(value == null && descriptors[f].getReadMethod() != null) {
						try {
							// A failing getter is logged and leaves the value null, and the row is
							// still added.
							value = descriptors[f].getReadMethod().invoke(instance);
						}
						catch(Exception ex) {
							ReportLog.print(ex, ReportLog.ERROR);
						}
					}

					editors.add(editor);
					tableMD.addRow(new Object[] {field, value});
				}
			}
			
			table.repaint();
		}
		catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
		}
	}

	TableModelListener tmlistener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			// Only changes in the value column are passed on, for the first row the event names.
			if(e.getColumn() == 1) {
				setProperty(e.getFirstRow());
			}
		}
	};

	private PresenterRef presenter;
}
