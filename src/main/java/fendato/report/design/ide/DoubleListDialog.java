/*
 * Builds a list of doubles from typed input. The Add button, or the field's own action event, adds
 * the field's number; Remove deletes the selected entry. Selecting an entry copies it into the
 * field. Each successful add or remove forwards its triggering event to every registered listener,
 * which then reads the list through getDoubles. setDoubles replaces the list without notifying
 * anyone.
 */
package fendato.report.design.ide;

import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for editing a list of double values.
 *
 */
public class DoubleListDialog extends JPanel {
	public DoubleListDialog() {
		super();

		list = new JList<>(model);
		spane = new JScrollPane(list);
		list.setVisibleRowCount(5);

		label = new JLabel(Catalog.getCatalog().getString("Edit"));
		field = new NumField(13, false, true, true);
		addButton = new JButton(Catalog.getCatalog().getString("Add"));
		removeButton = new JButton(Catalog.getCatalog().getString("Remove"));

		spane.setPreferredSize(new Dimension(100, 150));

		JPanel edit = new JPanel();
		edit.add(label);
		edit.add(field);
		edit.add(addButton);
		edit.add(removeButton);

		setLayout(new BorderLayout());
		add(edit, BorderLayout.NORTH);
		add(spane, BorderLayout.CENTER);
		
		// Shows a warning on each text change while the text is longer than ten characters. The
		// text itself is not shortened.
		field.addTextListener(new TextListener() {
		    public void textValueChanged(TextEvent e) {
			if (field.getText().length() > 10) {
			    GuiTool.showMessageDialog(null, Catalog.getCatalog().
			    	getString("designer.ide.doubleList.maxLength"));
			}
		    }
		});

		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// When the selection is cleared the value is null, and the field is left as it is.
				Double val = (Double) list.getSelectedValue();

				if(val != null) {
					field.setText(val.toString());
				}
			}
		});

		addButton.addActionListener(addListener);
		field.addActionListener(addListener);
		removeButton.addActionListener(removeListener);
	}

	public void addActionListener(ActionListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * Copies the model into a new array in list order. An empty list gives a zero-length array.
	 */
	public double[] getDoubles() {
		double[] darr = new double[model.size()];

		for(int i = 0; i < darr.length; i++) {
			darr[i] = ((Double) model.elementAt(i)).doubleValue();
		}

		return darr;
	}

	/**
	 * Replaces the whole list without firing listeners, so loading values does not produce an
	 * action event.
	 */
	public void setDoubles(double vals[]) {
		model.removeAllElements();

		for(int i = 0; i < vals.length; i++) {
			model.addElement(new Double(vals[i]));
		}
	}

	/**
	 * Add the current value to the list.
	 */
	ActionListener addListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Double val = field.doubleObject();

			// Rejects a null value from the field, a value already in the list (compared with
			// Double.equals), and a value whose Double.toString form is over ten characters, such
			// as 0.123456789 with 11. Nothing fires in those cases.
			if(val == null || model.contains(val) || Double.toString(val.doubleValue()).length() > 10) {
				return;
			}

			model.addElement(val);
			field.setText("");
			fireActionEvent(e);
		}
	};

	/**
	 * Remove the current selection from the list.
	 */
	ActionListener removeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int index = list.getSelectedIndex();

			if(index < 0) {
				return;
			}

			// After removal, the entry that moved into the same index is selected, so repeated
			// Remove clicks delete consecutive entries. When the removed entry was the last one,
			// nothing is reselected.
			model.removeElementAt(index);

			if(index < model.size()) {
				list.setSelectedIndex(index);
			}

			field.setText("");
			fireActionEvent(e);
		}
	};

	/**
	 * Passes the Add, field or Remove event on unchanged, to listeners in the order they
	 * registered.
	 */
	private void fireActionEvent(ActionEvent e) {
		for(int i = 0; i < listeners.size(); i++) {
			((ActionListener) listeners.elementAt(i)).actionPerformed(e);
		}
	}

	private Vector listeners = new Vector<>();
	private JList list;
	private DefaultListModel model = new DefaultListModel<>();
	private JScrollPane spane;
	private JLabel label;
	private NumField field;
	private JButton addButton;
	private JButton removeButton;
}
