/*
 * Shows a modal dialog for editing the list of custom presenter class names and stores the result
 * as a semicolon-joined design property. The pane keeps two parallel lists: presenters holds full
 * class names and listMD holds the short names after the last dot, so a row index refers to the
 * same entry in both. show builds the pane from the caller's vector minus its first element and
 * reports whether OK was pressed; the shown code adds and removes only in the pane's own vector,
 * never in the caller's.
 */
package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The pane for editing custom presenters.
 */
class PresenterEditPane extends JPanel {
	public static boolean show(Component parent, Vector presenters) {
		JDialog win = new JDialog(Common2D.findFrame(parent));
		PresenterEditPane pane = new PresenterEditPane(presenters);
		// The pane needs the window so its OK and Cancel buttons can dispose it.
		pane.dialog = win;
		
		win.setTitle(Catalog.getCatalog().getString("Edit Presenters"));
		win.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				win.dispose();
			}
		});

		win.getContentPane().setLayout(new BorderLayout());
		win.getContentPane().add(pane, BorderLayout.CENTER);
		win.setModal(true);
		Tool.show(win);
		// The result is the ok flag, which only the OK button sets, so Cancel or closing the
		// window yields false.
		return pane.isOK();
	}
	
	public PresenterEditPane(Vector presenters) {
		setLayout(new BorderLayout(5, 5));
		setBorder(new TitledBorder(
			Catalog.getCatalog().getString("Custom Presenters")));
		add(presenterTF, BorderLayout.NORTH);

		JPanel listPane = new JPanel();
		listPane.setLayout(new BorderLayout(0, 0));

		// the first element is skipped
		for(int i = 1; i < presenters.size(); i++) {
			// The constructor parameter shadows the field here: names are read from the caller's
			// vector and addPresenter copies them into the pane's own vector.
			addPresenter((String) presenters.elementAt(i));
		}

		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(180, 100));
		listPane.add(scroll, BorderLayout.CENTER);
		list.addListSelectionListener(listListener);
		add(listPane, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BorderLayout(5, 5));
		JPanel buttons = new JPanel();
		buttons.setLayout(new VFlowLayout(16, 10, 15));
		buttons.add(addB);
		buttons.add(deleteB);
		buttons.add(okB);
		buttons.add(cancelB);
		// Add and OK take Delete's preferred size so the buttons line up.
		addB.setPreferredSize(deleteB.getPreferredSize());
		okB.setPreferredSize(deleteB.getPreferredSize());
		add(buttons, BorderLayout.EAST);

		addB.addActionListener(addListener);
		deleteB.addActionListener(deleteListener);
		okB.addActionListener(okListener);
		cancelB.addActionListener(cancelListener);
		Common2D.setDeleteListener(list, deleteListener);
        // The text field only displays the full class name of the selected row.
        presenterTF.setEditable(false);
		setEnabled();
	}

	private void addPresenter(String name) {
		presenters.addElement(name);
		
		// For example, a.b.Shape is listed as Shape, and a name without a dot is listed whole.
		int idx = name.lastIndexOf(".");

		if(idx >= 0) {
			name = name.substring(idx + 1);
		}

		listMD.addElement(name);
	}

	public boolean isOK() {
		return ok;
	}
	
	private void setEnabled() {
		deleteB.setEnabled(list.getSelectedValue() != null);
	}

	ActionListener deleteListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			int idx = list.getSelectedIndex();

			if(idx >= 0) {
				// The same index is removed from both lists to keep them aligned.
				presenters.removeElementAt(idx);
				listMD.removeElementAt(idx);
				presenterTF.setText("");
			}
		}
	};

	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			if(dialog != null) {
				dialog.dispose();
			}
		}
	};

	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			StringBuffer buffer = new StringBuffer();
			ok = true;

			// Names are joined with semicolons, so entries a.A and b.B give "a.A;b.B"; an empty
			// list sets the property to null instead.
			for(int i = 0; i < presenters.size(); i++) {
				if(i > 0) {
					buffer.append(";");
				}

				buffer.append((String) presenters.elementAt(i));
			}
			
			if(buffer.length() > 0) {
				DesignEnv.setProperty("custom.presenters", buffer.toString());
			}
			else {
				DesignEnv.setProperty("custom.presenters", null);
			}

			if(dialog != null) {
				dialog.dispose();
			}
		}
	};

	ActionListener addListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			String s = GuiTool.showInputDialog(PresenterEditPane.this,
				Catalog.getCatalog().getString("Presenter Class Name"),
				Catalog.getCatalog().getString("Custom Presenter"),
				JOptionPane.PLAIN_MESSAGE);

			// Cancelling the input dialog gives null and adds nothing.
			if(s != null) {
				addPresenter(s);
			}
		}
	};

	ListSelectionListener listListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent evt) {
			int idx = list.getSelectedIndex();

			if(idx >= 0) {
				// Index idx is valid in presenters because both lists are always changed together.
				presenterTF.setText((String) 
					presenters.elementAt(idx));
			}	

			setEnabled();
		}
	};
	
	JButton addB = new JButton(Catalog.getCatalog().getString("Add"));
	JButton deleteB = new JButton(Catalog.getCatalog().getString("Delete"));
	JButton okB = new JButton(Catalog.getCatalog().getString("OK"));
	JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
	JTextField presenterTF = new JTextField(30);

	JDialog dialog;
	DefaultListModel listMD = new DefaultListModel();
	JList list = new JList(listMD);
	/**
	 * These are the full class names, kept parallel to listMD.
	 */
	Vector presenters = new Vector();
	boolean ok = false;
}
