/*
 * Shows a modal dialog in which the designer sets localization text IDs for report elements picked
 * from a filtered element tree. Selecting a leaf loads its current text ID into the text field.
 * Leaving that leaf, pressing Enter or pressing OK first records the edit through update() into a
 * pending map. The map is keyed by element ID, or by element ID plus '@' and a chart axis index or
 * a table string name. The report changes only on OK, which writes every pending entry back to its
 * element; Cancel or closing the window drops the map and clears changed.
 */
package fendato.report.design;

import fendato.report.ChartElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.TableElement;
import fendato.report.internal.CubeElementDef;
import fendato.report.internal.FieldElementDef;
import fendato.report.internal.TextBased;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * This dialog is used for text localization.
 */
public class LocalizationDialog extends JDialog {
   	/**
	 * Show the dialog.
     */
	public static boolean show(Component view, ReportSheet report, DesignView dview) {
		// The dialog is owned by the frame that holds the given component.
		Frame frame = Common2D.findFrame(view);
		LocalizationDialog dialog = new LocalizationDialog(frame, report, dview);
		dialog.setModal(true);
		Tool.show(dialog);

		// True only when some edit differed from the stored ID and neither Cancel nor closing the
		// window reset the flag afterwards.
		return dialog.changed;
	}

	/**
	 * Create a localization dialog.
     */
	public LocalizationDialog(Frame owner, ReportSheet report, DesignView view) {
		super(owner);

		// Field initializers have already run after super(owner), so okB exists here even though
		// it is declared at the end of the class.
		getRootPane().setDefaultButton(okB);
		setTitle(Catalog.getCatalog().getString("Localization"));

		this.report = report;
		getContentPane().setLayout(new BorderLayout(5,5));

		// The tree model needs a DesignPane, so the view must be a DesignFrame, which is unwrapped
		// to its pane, or a DesignPane itself.
		if(view instanceof DesignFrame) {
			elemtree = new JTree(new LocalizationTreeModel(
				((DesignFrame) view).getDesignPane()));
		}
		else {
			elemtree = new JTree(new LocalizationTreeModel((DesignPane)view));
		}

		elemtree.setCellRenderer(ReportTreeModel.createRenderer());

		JPanel opanel = new JPanel();
		opanel.setBorder(new EmptyBorder(2, 2, 0, 0));

		opanel.setLayout(new BorderLayout(2, 2));
		JScrollPane js = new JScrollPane(elemtree);
		js.setPreferredSize(new Dimension(250, 300));
		opanel.add(js, BorderLayout.CENTER);
		getContentPane().add(opanel, BorderLayout.CENTER);

		JPanel ntpanel = new JPanel();
		ntpanel.add(new JLabel(Catalog.getCatalog().getString("Text ID") + ":"),
			BorderLayout.WEST);
		ntpanel.add(textField, BorderLayout.CENTER);
		getContentPane().add(ntpanel, BorderLayout.EAST);

		JPanel btpanel = new JPanel();
		btpanel.setLayout(new BorderLayout(2, 2));
		CommandPanel buttons = new CommandPanel();
		buttons.add(okB);
		buttons.add(cancelB);
		btpanel.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(btpanel, BorderLayout.SOUTH);

		elemtree.addTreeSelectionListener(treeListener);
		textField.addActionListener(textListener);
		okB.addActionListener(okListener);
		cancelB.addActionListener(cancelListener);
		// Closing the window acts like Cancel: pending edits are dropped and show() reports no
		// change.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				changed = false;
				dispose();
			}
		});
	}

	/**
	 * Compares the text field with the stored text ID of the current node, where a null stored ID
	 * counts as empty, and records or clears a pending entry in idmap. A difference stores the
	 * field text and sets changed. Equality removes any earlier pending entry, so typing the
	 * original value back undoes an edit. TextBased is tested before FieldElementDef, so an
	 * element that is both is handled by the first branch.
	 */
	public void update() {
		ReportElement element = null;
		ElementTreeModel.DataNode dnode = null;

		String id = "";

		if(current instanceof ReportElement)
			element = (ReportElement) current;

		if(current instanceof ElementTreeModel.DataNode)
			dnode = (ElementTreeModel.DataNode) current;

		if(element != null && element instanceof TextBased) {
			id = ((TextBased)element).getTextID() == null?"":
				((TextBased)element).getTextID();

			if(!id.equals(textField.getText())) {
				idmap.put(element.getID(), textField.getText());
				changed = true;
			}
			else {
				idmap.remove(element.getID());
			}
		}
		else if(dnode != null && dnode.elem instanceof ChartElement) {
			id = ((ChartElement)dnode.elem).getTextID(dnode.index) == null?
				"":((ChartElement)dnode.elem).getTextID(dnode.index);

			if(!id.equals(textField.getText())) {
				// Chart entries are keyed by element ID, '@' and axis index; for example element
				// "chart1" with index 2 gives "chart1@2", which the OK listener splits apart
				// again.
				idmap.put(new String(dnode.elem.getID() + "@" + dnode.index),
					textField.getText());
				changed = true;
			}
			else {
				idmap.remove(dnode.elem.getID() + "@" + dnode.index);
			}
		}
		else if(dnode != null && dnode.elem instanceof TableElement) {
			id = ((TableElement)dnode.elem).getTextID(dnode.name) == null?
				"":((TableElement)dnode.elem).getTextID(dnode.name);

			// Table entries use the localizable string's name instead of an index, e.g.
			// "tbl1@Total".
			String key = dnode.elem.getID() + "@" + dnode.name;
			if(!id.equals(textField.getText())) {
				idmap.put(key, textField.getText());
				changed = true;
			}
			else {
				idmap.remove(key);
			}
		}
		else if(element != null && element instanceof FieldElementDef) {
			id = ((FieldElementDef)element).getTextID() == null?
				"":((FieldElementDef)element).getTextID();

			if(!id.equals(textField.getText())) {
				idmap.put(element.getID(), textField.getText());
				changed = true;
			}
			else {
				idmap.remove(element.getID());
			}
		}
	}

	/**
	 * Commits the edit of the selected leaf first, because update() otherwise runs only on
	 * selection change or Enter. It then applies every pending entry to the report and closes.
	 */
	ActionListener okListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if(current != null &&
					elemtree.getModel().isLeaf(current)) {
					update();
				}

				for(Enumeration keys = idmap.keys();
					keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					String key2 = null;
					String id = (String) idmap.get(key);

					// Splits at the last '@' into element ID and sub key: "chart1@2" gives key
					// "chart1" and key2 "2". An '@' at position 0 is not taken as a separator.
					if(key.indexOf('@') > 0) {
						key2 = key.substring(key.lastIndexOf('@') + 1);
						key = key.substring(0, key.lastIndexOf('@'));
					}

					ReportElement elem = report.getElement(key);

					// A cube element is resolved to its current element, the same node the tree
					// model showed in its place.
					if(elem instanceof CubeElementDef) {
						elem = ((CubeElementDef)elem).getCurrentElement();
					}

					// If the prefix names no element, the whole key is tried as an element ID,
					// which covers IDs that themselves contain '@'.
					if(elem == null && key2 != null) {
						elem = report.getElement(key + "@" + key2);
					}

					// Dispatch mirrors update(): TextBased first, then chart (key2 parsed back to
					// the axis index), then table (key2 is the string name), then FieldElementDef.
					// Elements of any other type, or keys that find no element, are skipped.
					if(elem instanceof TextBased) {
						((TextBased)elem).setTextID(id);
					}
					else if(elem instanceof ChartElement) {
						((ChartElement)elem).setTextID(
							Integer.parseInt(key2), id);
					}
					else if(elem instanceof TableElement) {
						((TableElement)elem).setTextID(key2, id);
					}
					else if(elem instanceof FieldElementDef) {
						((FieldElementDef)elem).setTextID(id);
					}
				}

				dispose();
			}
		};
	ActionListener cancelListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				changed = false;
				dispose();
			}
		};
	/**
	 * Enter records the edit and selects the next visible row, so IDs can be typed row after row.
	 * The selection event that follows runs update() again for the same node and records the same
	 * entry. On the last row the selection stays put.
	 */
	ActionListener textListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if(current != null &&
					elemtree.getModel().isLeaf(current)) {
					update();
				}

				int rows[] = elemtree.getSelectionRows();

				// move the selection to the next row
				if(rows != null && rows.length > 0 &&
					rows[0] + 1 < elemtree.getRowCount()) {
					elemtree.setSelectionRow(rows[0] + 1);
				}
			}
		};
	/**
	 * Records the edit for the node being left before current is replaced, then loads the newly
	 * selected node's ID into the field.
	 */
	TreeSelectionListener treeListener = new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				if(current != null &&
					elemtree.getModel().isLeaf(current)) {
					update();
				}

				current = elemtree.getLastSelectedPathComponent();
				ReportElement elem = null;
				ElementTreeModel.DataNode dnode = null;

				if(current != null && current instanceof ReportElement)
					elem = (ReportElement) current;

				if(current != null && current instanceof ElementTreeModel.DataNode)
					dnode = (ElementTreeModel.DataNode) current;

				// Only leaves can be edited, and only when the element has no binding and, for a
				// DataNode, its editable flag is set. A form label from a lens other than
				// DefaultFormLens, for example, stays read-only. Any other node clears and locks
				// the field.
				if(current != null && elemtree.getModel().isLeaf(current) &&
					(elem == null || !DesignPane.hasBinding(elem)) &&
					(dnode == null || dnode.editable)) {
					textField.setEditable(true);

					String id = "";

					if(elem != null && elem instanceof TextBased) {
						// A pending value in idmap wins over the stored ID, so returning to a node
						// shows its unsaved edit.
						if(idmap.containsKey(elem.getID())) {
							id = (String) idmap.get(elem.getID());
						}
						else {
							id = ((TextBased)elem).getTextID();
						}
					}
					else if(dnode != null && dnode.elem instanceof ChartElement) {
						if(idmap.containsKey(dnode.elem.getID() + "@" +
							dnode.index)) {
							id = (String) idmap.get(dnode.elem.getID() + "@" +
								dnode.index);
						}
						else {
							id = ((ChartElement)dnode.elem).
								getTextID(dnode.index);
						}
					}
					else if(dnode != null && dnode.elem instanceof TableElement) {
						if(idmap.containsKey(dnode.elem.getID() + "@" +
							dnode.name)) {
							id = (String) idmap.get(dnode.elem.getID() + "@" +
								dnode.name);
						}
						else {
							id = ((TableElement)dnode.elem).getTextID(dnode.name);
						}
					}
					else if(elem != null && elem instanceof FieldElementDef) {
						if(idmap.containsKey(elem.getID())) {
							id = (String) idmap.get(elem.getID());
						}
						else {
							id = ((FieldElementDef)elem).getTextID();
						}
					}

					textField.setText(id);
				}
				else {
					textField.setText("");
					textField.setEditable(false);
				}
			}
		};

	JButton okB = new JButton(Catalog.getCatalog().getString("OK"));
	JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
	JTextField textField = new JTextField(15);
	JTree elemtree;
	/**
	 * The node whose ID is in the field; update() reads it, so it must still point to the old node
	 * when a new selection arrives.
	 */
	Object current;
	/**
	 * Pending edits from key (element ID, ID@axis index for charts, ID@string name for tables) to
	 * the new text ID.
	 */
	Hashtable idmap = new Hashtable();
	ReportSheet report;
	boolean changed = false;
}
