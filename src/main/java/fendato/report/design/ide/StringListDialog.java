/*
 * Panel for editing a list of distinct, non-empty strings: the text field feeds the list model
 * through Add, Remove deletes the selected row, and selecting a row copies its text back into the
 * field. Each successful add or remove forwards the triggering event to listeners registered with
 * addActionListener, so callers can reread the contents with getStrings. setStrings replaces the
 * contents without notifying anyone.
 */
package fendato.report.design.ide;

import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StringListDialog extends JPanel {
    public StringListDialog() {
	list = new JList(model);
	spane = new JScrollPane(list);
	list.setVisibleRowCount(5);
	label = new JLabel(Catalog.getCatalog().getString("Edit"));
	field = new JTextField(10);
	addButton = new JButton(Catalog.getCatalog().getString("Add"));
	removeButton = new JButton(Catalog.getCatalog().getString("Remove"));
	spane.setPreferredSize(new Dimension(100, 150));

	JPanel panel = new JPanel();
	panel.add(label);
	panel.add(field);
	panel.add(addButton);
	panel.add(removeButton);

	setLayout(new BorderLayout());
	add(panel, BorderLayout.NORTH);
	add(spane, BorderLayout.CENTER);

	// Copies the selected entry into the field so it can be seen or edited before adding it again.
	list.addListSelectionListener(new ListSelectionListener() {
	      public void valueChanged(ListSelectionEvent e) {
		  field.setText((String) list.getSelectedValue());
	      }
	  });

	addButton.addActionListener(addListener);
	// Pressing Enter in the field runs the same add logic as the Add button.
	field.addActionListener(addListener);
	removeButton.addActionListener(removeListener);
    }

    public void addActionListener(ActionListener l) {
	listeners.addElement(l);
    }

    ActionListener addListener = new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
                String text = field.getText();

                // Text is added only when it is non-empty and not already present, so adding "A"
                // twice leaves one entry; rejected text stays in the field and no event fires.
                if (text != null && model.contains(text) == false &&
		    text.length() != 0) {
                    model.addElement(text);
		    field.setText("");

		    fireActionEvent(event);
                }
	    }
	};

    ActionListener removeListener = new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		int idx = list.getSelectedIndex();

		if(idx >= 0) {
		    model.removeElementAt(idx);

		    // Selects the row that moved into the removed slot, so repeated Remove clicks delete
		    // consecutive entries; removing index 2 of 3 leaves size 2, so nothing is selected.
		    if(idx < model.size()) {
			list.setSelectedIndex(idx);
		    }

		    field.setText("");
		    fireActionEvent(event);
		}
	    }
	};

    /**
     * Copies the model into a new array sized to the current entry count.
     */
    public String[] getStrings() {
        String[] strings = new String[model.size()];
        model.copyInto(strings);
        return strings;
    }

    public void setStrings(String[] strings) {
        // Clears first, then adds every element as given; unlike Add, duplicates and empty strings
        // are not filtered here.
        model.removeAllElements();

        for(int k = 0; k < strings.length; k++) {
            model.addElement(strings[k]);
        }
    }

    /**
     * Passes the original button or field event to each listener in registration order.
     */
    private void fireActionEvent(ActionEvent event) {
	for(int i = 0; i < listeners.size(); i++) {
	    ActionListener listener = (ActionListener) listeners.elementAt(i);
	    listener.actionPerformed(event);
	}
    }

    private Vector listeners = new Vector();
    private JList list;
    private DefaultListModel model = new DefaultListModel();
    private JScrollPane spane;
    private JLabel label;
    private JTextField field;
    private JButton addButton;
    private JButton removeButton;
}
