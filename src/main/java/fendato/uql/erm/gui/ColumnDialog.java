/*
 * Shows a modal dialog in which the user moves column names from a sorted list into a key-column
 * list, and returns the chosen names. The static show method builds the dialog, makes it modal and
 * shows it, then reads the key list only if the OK listener set the ok flag. The constructor fills
 * the shared select pane before the dialog is shown, and getColumnList reads that same pane after
 * it closes.
 */
package fendato.uql.erm.gui;

import fendato.uql.XNode;
import fendato.uql.util.gui.TreeSelectPane;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The ColumnDialog allows user to specify key columns.
 *
 */
public class ColumnDialog extends JDialog {
	// show the dialog
	public static Vector show(Component parent, Vector columns) {
		ColumnDialog dialog = new ColumnDialog(parent, columns);

		dialog.setModal(true);
		Tool.show(dialog);

		// ok stays false unless OK was pressed, so Cancel or closing the window gives null, while
		// OK with no keys chosen gives an empty Vector.
		return dialog.ok ? dialog.getColumnList() : null;
	}

	// create a dialog
	public ColumnDialog(Component parent, Vector columns) {
		super(Common2D.findFrame(parent));
		setTitle(Catalog.getString("Select Key Columns"));

		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(selectPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okB);
		buttonPanel.add(cancelB);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		okB.addActionListener(okListener);
		cancelB.addActionListener(cancelListener);
      this.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent event) {
            dispose();
         }
      });

		XNode root = new XNode("Columns");
		// The clone is sorted so the caller's Vector keeps its order; the sort needs mutually
		// comparable elements, and the cast below needs them to be Strings.
		Vector cols = (Vector) columns.clone();
		Collections.sort(cols);

		for(int i = 0; i < cols.size(); i++) {
			String column = (String) cols.elementAt(i);

			// Duplicate names collapse to one node, e.g. [b, a, b] sorts to [a, b, b] and adds
			// only nodes a and b.
			if(root.getChild(column) == null) {
				root.addChild(new XNode(column));
			}
		}

		selectPane.setRoot(root);
	}

	// get the key columns
	public Vector getColumnList() {
		// The names come from the nodes the user moved into the key list, in that list's order.
		XNode[] nodes = selectPane.getListNodes();
		Vector list = new Vector();

		for(int i = 0; i < nodes.length; i++) {
			list.addElement(nodes[i].getName());
		}

		return list;
	}

	/**
	 * Select pane that labels its two lists Columns and Key columns and uses the same table and
	 * column icons as the data source tree.
	 */
	static class SelectPane extends TreeSelectPane {
		public SelectPane(ColumnDialog dialog) {
			super(Catalog.getString("Columns") + ":",
				Catalog.getString("Key columns") + ":", 10, false);
			this.dialog = dialog;

			String icon = "/fendato/uql/jdbc/gui/images/table.gif";
			String micon = "/fendato/uql/jdbc/gui/images/column.gif";
			setIcons(icon, micon);
		}

		private ColumnDialog dialog;
	}

	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			ok = true;
			dispose();
		}
	};

	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			ok = false;
			dispose();
		}
	};

	/**
	 * Only the OK listener sets this; it stays false after Cancel or window close.
	 */
	boolean ok = false;
	/**
	 * Instance initializers run after super() and before the constructor body, so selectPane and
	 * both buttons exist when the constructor adds them.
	 */
	SelectPane selectPane = new SelectPane(this);
	JButton okB = new JButton(Catalog.getString("OK"));
	JButton cancelB = new JButton(Catalog.getString("Cancel"));
}
