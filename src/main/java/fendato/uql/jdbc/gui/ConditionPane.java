package fendato.uql.jdbc.gui;

import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.HierarchyItem;
import fendato.uql.HierarchyList;
import fendato.uql.JunctionOperator;
import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.jdbc.XFilterNodeItem;
import fendato.uql.jdbc.XSet;
import fendato.uql.jdbc.XSetItem;
import fendato.uql.jdbc.XUnaryCondition;
import fendato.uql.jdbc.util.ConditionListHandler;
import fendato.uql.schema.UserVariable;
import fendato.uql.util.HierarchyListModel;
import fendato.uql.util.gui.AbstractConditionPane;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Element;

/**
 * Pane for editing a filter node.
 */
public class ConditionPane extends AbstractConditionPane
{
	/**
	 * Constructor.
	 */
	public ConditionPane()
	{
		super();

		setLayout(new BorderLayout());

		JPanel pane = new JPanel(new BorderLayout());
		pane.add(conditionEditPane = getConditionPane(), BorderLayout.CENTER);

		conditionEditPane.setBorder((BorderFactory.createCompoundBorder
			(new TitledBorder(Catalog.getCatalog().getString("Conditions")),
			 BorderFactory.createEmptyBorder(5, 5, 5, 5))));
		pane.add(createOperatorPane(), BorderLayout.EAST);
		this.add(pane, BorderLayout.NORTH);
		this.add(createClausesPane(), BorderLayout.CENTER);
		// The model must be installed before populateEditPane, because setEnabled reads it even
		// when nothing is selected.
		hierarchyMD = new ConditionListModel();
		conditionLT.setModel(hierarchyMD);
		// Must run after createOperatorPane, which creates the buttons this call relabels and
		// enables.
		populateEditPane();
		notCheckBox.setFont(FONT);
	}

	/**
	 * Create the pane used to edit a single condition.
	 */
	protected ConditionEditPane getConditionPane() {
		return new ConditionEditPane();
	}

	/**
	 * Check if the conditions contained in this pane have been edited.
	 * @return <code>true</code> if edited, <code>false</code> otherwise.
	 */
	public boolean isEdited() {
		return conditionEditPane.isEdited();
	}

	private JPanel createOperatorPane() {
		andRB = new JRadioButton(Catalog.getCatalog().getString("And"));
		orRB = new JRadioButton(Catalog.getCatalog().getString("Or"));
		andRB.setFont(FONT);
		orRB.setFont(FONT);
		andRB.setSelected(true);

		ButtonGroup bG = new ButtonGroup();
		bG.add(andRB);
		bG.add(orRB);

		JPanel pane = new JPanel(new BorderLayout());
		JPanel notPane = new JPanel();
		pane.add(notPane, BorderLayout.WEST);
		notPane.setLayout(new BorderLayout());
		notPane.add(notCheckBox, BorderLayout.NORTH);

		JPanel operatorPane = new JPanel(new GridLayout(2, 1));
		pane.add(operatorPane, BorderLayout.CENTER);

		operatorPane.setBorder(BorderFactory.createCompoundBorder
			(BorderFactory.createLineBorder(Color.gray),
			 BorderFactory.createEmptyBorder(2, 3, 1, 1)));
		operatorPane.add(andRB);
		operatorPane.add(orRB);
		aoiB = new JButton();
		modifyB = new JButton(Catalog.getCatalog().getString("Modify"));
		JPanel buttonPane = new JPanel(new BorderLayout(2, 2));
		buttonPane.add(aoiB, BorderLayout.NORTH);
		buttonPane.add(modifyB, BorderLayout.SOUTH);
		JPanel operatorButtonPane = new JPanel(new BorderLayout(2, 2));
		operatorButtonPane.add(pane, BorderLayout.NORTH);
		operatorButtonPane.add(buttonPane, BorderLayout.SOUTH);
		// The listener fields are set by their initializers before this constructor body runs, so
		// these are never null here.
		aoiB.addActionListener(getInsertListener());
		modifyB.addActionListener(getModifyListener());
		operatorButtonPane.setBorder((BorderFactory.createCompoundBorder
			(new TitledBorder(Catalog.getCatalog().getString("Operator")),
			 BorderFactory.createEmptyBorder(5, 7, 7, 5))));
		notCheckBox.setName("Not");
		andRB.setName("And");
		orRB.setName("OR");
		aoiB.setName("AppendInsert");
		modifyB.setName("Modify");
		return operatorButtonPane;
	}

	/**
	 * Populate the edit pane with the selected item, or with a new
	 * condition if nothing is selected.
	 */
	public void populateEditPane() {
		int index = conditionLT.getSelectedIndex();
		if (index == -1) {
			aoiB.setText(Catalog.getCatalog().getString("Append"));
			XBinaryCondition node = new XBinaryCondition(
				new XExpression("", "Field"),
				new XExpression("", "Value"), "=");
			// The counter is shared with setNodesName and createNewNode, so every generated name
			// in this pane is distinct.
			node.setName("newNode" + (++nameInt));
			conditionEditPane.populate(node);
			// Both listeners are shared field instances. Removing both before adding one keeps
			// exactly one registered, with no duplicates after repeated calls.
			conditionEditPane.removeInsertModifyActionListener(getInsertListener());
			conditionEditPane.removeInsertModifyActionListener(getModifyListener());
			conditionEditPane.addInsertModifyActionListener(getInsertListener());
			modifyB.setEnabled(false);
		}
		else {
			aoiB.setText(Catalog.getCatalog().getString("Insert"));
			modifyB.setEnabled(true);
			XFilterNodeItem item = (XFilterNodeItem)hierarchyMD.getElementAt(index);
			if (hierarchyMD.isConditionItem(index)) {
				// To avoid the changes made while edit but not perform in the list
				conditionEditPane.populate((XFilterNode)item.getNode().clone());
			}

			if (hierarchyMD.isJunctionOperator(index)) {
				XSet set = (XSet)item.getNode();
				// A null relation is shown as "and".
				if (set.getRelation() != null && !set.getRelation().equals("and")) {
					orRB.setSelected(true);
				}
				else {
					andRB.setSelected(true);
				}

				notCheckBox.setSelected(set.isIsNot());
			}

			// With a row selected, the edit pane's action modifies that row instead of inserting.
			conditionEditPane.removeInsertModifyActionListener(getInsertListener());
			conditionEditPane.removeInsertModifyActionListener(getModifyListener());
			conditionEditPane.addInsertModifyActionListener(getModifyListener());
		}

		setEnabled();
	}

	/**
	 * Check the change status.
	 */
	public boolean isValueChanged() {
		return changed;
	}

	/**
	 * Set the change status to the specified value.
	 */
	public void setValueChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Set the fields which can be selected in the condition editor.
	 * @param fields the field items.
	 */
	public void setFieldItems(Object[] fields) {
		conditionEditPane.setFieldItems(fields);
	}

	/**
	 * Set the root node of the condition.
	 * @param node the condition node to be showed in the table.
	 */
	public void setCondition(XFilterNode node) {
		((ConditionListModel)hierarchyMD).setCondition(node);

		if (hierarchyMD.getSize() > 0) {
			// A non-empty condition starts with the first row selected.
			conditionLT.setSelectedIndex(0);
		}
		else {
			// An empty condition leaves the edit pane with no node.
			conditionEditPane.populate(null);
		}
	}

	/**
	 * Set the query that contains the tables.
	 * @param query the query contains the tables.
	 */
	public void setQuery(XQuery query) {
		conditionEditPane.setQuery(query);
	}

	/**
	 * Get the condition nodes.
	 * @return the condition nodes displayed.
	 */
	public XFilterNode getCondition() {
		return ((ConditionListModel)hierarchyMD).getCondition();
	}

	/**
	 * Set the title of the subcondition pane.
	 */
	public void setTitle(String title)
	{
		conditionEditPane.setBorder((BorderFactory.createCompoundBorder
			(new TitledBorder(Catalog.getCatalog().getString(title)),
			 new EmptyBorder(5, 5, 5, 5))));
	}

	/**
	 * Set names for condition nodes.
	 * @param rootNode the root node of the condition tree.
	 */
	protected void setNodesName(XNode rootNode)
	{
		// Names are assigned in pre-order: the parent first, then each child subtree in order.
		rootNode.setName("con" + (++nameInt));
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			setNodesName(rootNode.getChild(i));
		}
	}

	/**
	 * Change if the controll is enabled according to the current hierarchy.
	 */
	 private void setEnabled() {
		int index = conditionLT.getSelectedIndex();
		// Index -1 is passed through when nothing is selected, and the model decides each button's
		// state from it.
		modifyB.setEnabled(hierarchyMD.isModifyable(index));
		removeB.setEnabled(hierarchyMD.isRemoveable(index));
		// Clear is enabled whenever the list has any rows, regardless of selection.
		clearB.setEnabled(hierarchyMD.getSize() != 0);
		indentB.setEnabled(hierarchyMD.isIndentable(index));
		unindentB.setEnabled(hierarchyMD.isUnindentable(index));
		moveupB.setEnabled(hierarchyMD.isMoveUpable(index));
		movedownB.setEnabled(hierarchyMD.isMoveDownable(index));
	}

	/**
	 * Create a new node.
	 */
	protected XFilterNode createNewNode()
	{
		XUnaryCondition newNode =
			new XUnaryCondition(new XExpression("0", "Expression"), "IS NULL");
		newNode.setName("newNode" + (++nameInt));
		return newNode;
	}

	/**
	 * Get the remove button action listener.
	 */
	protected ActionListener getRemoveListener() {
		// Removes the selected row, then refreshes the pane and reports the change.
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = conditionLT.getSelectedIndex();
				// Refreshes the edit pane after removal, since the selected row may no longer
				// exist.
				hierarchyMD.removeConditionItem(index);
				populateEditPane();
				setValueChanged(true);
				valueChanged();
			}
		};
	}

	/**
	 * Get the clear button action listener.
	 */
	protected ActionListener getClearListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hierarchyMD.removeAllItems();
				populateEditPane();
				setValueChanged(true);
				valueChanged();
			}
		};
	}

	/**
	 * Get the indent button action listener.
	 */
	protected ActionListener getIndentListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = conditionLT.getSelectedIndex();
				hierarchyMD.indent(index);
				populateEditPane();
				setValueChanged(true);
				valueChanged();
			}
		};
	}

	/**
	 * Get the unindent button action listener.
	 */
	protected ActionListener getUnindentListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = conditionLT.getSelectedIndex();
				hierarchyMD.unindent(index);
				populateEditPane();
				setValueChanged(true);
				valueChanged();
			}
		};
	}

	/**
	 * Get the move up button action listener.
	 */
	protected ActionListener getMoveupListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = conditionLT.getSelectedIndex();
				// The model returns the item's new position, and the selection follows the moved
				// item.
				conditionLT.setSelectedIndex(hierarchyMD.moveUp(index));
				populateEditPane();
				setValueChanged(true);
				valueChanged();
			}
		};
	}

	/**
	 * Get the move down button action listener.
	 */
	protected ActionListener getMovedownListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = conditionLT.getSelectedIndex();
				// Same as move up: the selection follows the item to its new row.
				conditionLT.setSelectedIndex(hierarchyMD.moveDown(index));
				populateEditPane();
				setValueChanged(true);
				valueChanged();
			}
		};
	}

	/**
	 * Condition/Junction operator list model.
	 */
	public class ConditionListModel extends HierarchyListModel {
		/**
		 * Create the model.
		 */
		public ConditionListModel() {
			super();
			setHierarchyList(new FilterList());
		}

		/**
		 * Initialize the list with a condition tree.
		 * @param root a condition node.
		 */
		public void setCondition(XFilterNode root) {
			// Any existing rows are removed before the new tree is loaded.
			if (this.getSize() > 0) {
				this.removeAllItems();
			}

			constructConditionVec(root, 0);
			hierarchyList.validate();
		}

		/**
		 * Flattens a condition tree into alternating condition and operator rows. Each child of a
		 * set is followed by an operator row that carries that set's relation and not flag, so for
		 * AND(a, b) the rows are a(0), and(0), b(0), and(0) before trimming. Children that are not
		 * filter nodes are skipped, and a null root adds nothing.
		 */
		private void constructConditionVec(XFilterNode root, int level) {
			if (root == null) {
				return;
			}

			if (root instanceof XSet) {
				XSet set = (XSet)root;
				// Only filter nodes are added to the list.
				int count = set.getChildCount();

				for (int i = 0; i < count; i++) {
					XNode child = set.getChild(i);
					if (child instanceof XFilterNode) {
						if (child instanceof XSet) {
							XSet s = (XSet)child;
							// A nested set's rows go one level deeper. Its trailing operator stays
							// at this level and is added only when the nested set has children.
							constructConditionVec(s, level + 1);

							if (s.getChildCount() > 0) {
								XSet currSet = (XSet)root;
								s = new XSet(currSet.getRelation());
								s.setIsNot(currSet.isIsNot());
								this.append(new XSetItem(s, level));
							}
						}
						else {
							this.append(new XFilterNodeItem((XFilterNode)child, level));

							XSet currSet = (XSet)root;
							XSet s = new XSet(currSet.getRelation());
							s.setIsNot(currSet.isIsNot());
							this.append(new XSetItem(s, level));
						}
					}
				}
			}
			else {
				// A root that is not a set becomes a single condition row with no operator.
				this.append(new XFilterNodeItem(root, level));
			}

			hierarchyList.trim();
		}

		/**
		 * Get the current condition.
		 * @return the condition displayed in the list.
		 */
		public XFilterNode getCondition() {
			return new ConditionListHandler().createXFilterNode(hierarchyList);
		}

		/**
		 * Insert a condition the list.
		 * @param index the position where to insert the new condition.
		 * @param node the condition to be inserted.
		 * @param set the operator to be inserted with the condition.
		 */
		public void insert(int index, XFilterNode node, XSet set) {
			// With no selection and an empty list, only the condition is added, since an operator
			// row needs a condition before it.
			if (index < 0 && conditionLT.getModel().getSize() == 0) {
				append(new XFilterNodeItem(node, 0));
			}
			else if (index < 0) {
				// With no selection, the operator and then the condition are appended at the level
				// of the last row.
				index = conditionLT.getModel().getSize() - 1;
				HierarchyItem item = hierarchyList.getItem(index);
				hierarchyList.append(new XSetItem(set, item.getLevel()));
				hierarchyList.append(new XFilterNodeItem(node, item.getLevel()));
				fireIntervalAdded(this, index + 1, index + 2);
			}
			else {
				HierarchyItem item = hierarchyList.getItem(index);

				// On a condition row, the new condition and its operator are placed in front of
				// it, so the selected row moves down by two.
				if (hierarchyList.isConditionItem(index)) {
					hierarchyList.insert(index, new XFilterNodeItem(node, item.getLevel()));
					hierarchyList.insert(index + 1, new XSetItem(set, item.getLevel()));
					fireIntervalAdded(this, index, index + 1);
				}
				else if (hierarchyList.isJunctionOperator(index)) {
					// On an operator row, the order flips: the new operator first, then the new
					// condition, both in front of the selected row. A row that is neither kind
					// gets nothing inserted.
					hierarchyList.insert(index, new XSetItem(set, item.getLevel()));
					hierarchyList.insert(index + 1, new XFilterNodeItem(node, item.getLevel()));
					fireIntervalAdded(this, index, index + 1);
				}
			}
		}

		/**
		 * Replace the item at the specified position with a node.
		 * @param index the position of the item to replace.
		 * @param node the condition node.
		 */
		public void setXFilterNode(int index, XFilterNode node) {
			XFilterNodeItem oldItem = (XFilterNodeItem)hierarchyList.getItem(index);
			XFilterNodeItem item = null;

			// Sets are wrapped as set items so the replaced row is still a junction row. The old
			// row's level is kept.
			if (node instanceof XSet) {
				item = new XSetItem((XSet)node, oldItem.getLevel());
			}
			else {
				item = new XFilterNodeItem(node, oldItem.getLevel());
			}

			((FilterList)hierarchyList).setXFilterNodeItem(index, item);
			fireContentsChanged(this, index, index);
		}

		/**
		 * Swap two condition items at the positions given.
		 * @param src the source position.
		 * @param dest the destination position.
		 * @return the new source position.
		 */
		public int exchangeConditionItem(int src, int dest) {
			// Only two condition rows are swapped. Otherwise the source index is returned
			// unchanged, so the selection stays put.
			if (hierarchyList.isConditionItem(src) && hierarchyList.isConditionItem(dest)) {
				XFilterNode tmpNode = ((FilterList)hierarchyList).getXFilterNode(src);
				setXFilterNode(src, ((FilterList)hierarchyList).getXFilterNode(dest));
				setXFilterNode(dest, tmpNode);
				return dest;
			}

			return src;
		}

		/**
		 * Update the contents at the specified position by firing
		 * contentsChanged event. 
		 * @param index the position to be updated.
		 */
		public void updateContent(int index) {
			// Out-of-range indexes, including -1, fire no event.
			if (index >= 0 && index < this.getSize()) {
				this.fireContentsChanged(this, index, index);
			}
		}
		
		/**
		 * Get the node at the specified position.
		 * @param index the position.
		 * @return the node
		 */
		public XFilterNode getXFilterNode(int index) {
			return ((FilterList)hierarchyList).getXFilterNode(index);
		}
	}

	/**
	 * Customized condition/junction hierarchy list.
	 */
	class FilterList extends HierarchyList {
		public XFilterNode getXFilterNode(int index) {
			// Returns null for an index outside the list instead of throwing.
			if (index >= 0 && index < getSize()) {
				return ((XFilterNodeItem)list.elementAt(index)).getNode();
			}

			return null;
		}

		public void setXFilterNodeItem(int index, XFilterNodeItem item) {
			// Out-of-range indexes are ignored.
			if (index >= 0 && index < getSize()) {
				list.set(index, item);
			}
		}

		public ConditionList getConditionList() {
			return null;
		}

		public ConditionItem getConditionItem(int index) {
			return null;
		}

		public JunctionOperator getJunctionOperator(int index) {
			return null;
		}

		public void parseXML(Element elem) throws Exception {
		}

		public void writeXML(PrintWriter stream) {
		}

		public void replaceVariables(VariableTable vars) {
		}

		public UserVariable[] getAllVariables() {
			return new UserVariable[0];
		}

		public Object clone() {
			return this;
		}
	}

	/**
	 * Get the insert button action listener.
	 */
	protected ActionListener getInsertListener() {
		return insertListener;
	}

	private ActionListener insertListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			XSet set = new XSet();

			if (andRB.isSelected()) {
				set.setRelation("and");
			}
			else {
				set.setRelation("or");
			}

			set.setIsNot(notCheckBox.isSelected());
			// A null result means the edit pane could not produce a node, and the user is told
			// why. A node that is not valid is dropped with no message.
			XFilterNode node = conditionEditPane.update();

			if (node != null) {
				if (node.isValid()) {
					int index = conditionLT.getSelectedIndex();
					// A copy goes into the list so later edits in the pane do not change the
					// stored row.
					((ConditionListModel)hierarchyMD).insert(index, (XFilterNode)node.clone(), set);
					// Index may be -1, which clears the selection. populateEditPane then runs in
					// append mode before the first row is selected.
					conditionLT.setSelectedIndex(index);
					populateEditPane();

					if (hierarchyMD.getSize() > 0) {
						conditionLT.setSelectedIndex(0);
					}

					setValueChanged(true);
					valueChanged();
				}
			}
			else {
				GuiTool.showMessageDialog(ConditionPane.this, selMsg);
			}
		}
	};

	/**
	 * Get the modify button action listener.
	 */
	protected ActionListener getModifyListener() {
		return modifyListener;
	}

	private ActionListener modifyListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int index = conditionLT.getSelectedIndex();

			if (index != -1) {
				// One row is checked both as a condition and as an operator, and each branch
				// applies on its own.
				if (hierarchyMD.isConditionItem(index)) {
					XFilterNode node = conditionEditPane.update();
					
					if (node != null && node.isValid()) {
						((ConditionListModel)hierarchyMD).setXFilterNode(index, (XFilterNode)node.clone());	
					}
				}

				if (hierarchyMD.isJunctionOperator(index)) {
					XSet set = new XSet();

					if (andRB.isSelected()) {
						set.setRelation("and");
					}
					else {
						set.setRelation("or");
					}

					set.setIsNot(notCheckBox.isSelected());
					((ConditionListModel)hierarchyMD).setXFilterNode(index, set);
				}

				setValueChanged(true);
				valueChanged();
			}

			setEnabled();
			// Runs even with no selection, so the pane's current node becomes the new baseline for
			// isEdited.
			conditionEditPane.updateOrigNode();
		}
	};

	/**
	 * Counter used to generate node names.
	 */
	protected int nameInt = 0;
	/**
	 * The panel for edit a condition.
	 */
	protected ConditionEditPane conditionEditPane;
	/**
	 * The font used by the operator controls.
	 */
	private final static Font FONT = new Font("Dialog", Font.PLAIN, 9);
	/**
	 * Change status.
	 */
	private boolean changed = false;
	private JCheckBox notCheckBox = new JCheckBox(Catalog.getCatalog().getString("not"));
}
