/*
 * Swing editor for a flat condition on fields under an XTypeNode root: the user picks leaf fields
 * from a tree into a list, and each listed field gets its own ConditionEditor card keyed by its
 * root-relative path. A condition comes in either as an SQL search-condition string (setCondition)
 * or as per-step conditions of an XNodePath (setNodePath). Both are parsed with SQLParser, and
 * only "and" chains of comparisons are accepted, each comparison adding one list entry and one
 * card. On the way out, getCondition joins the cards' conditions with " and ", while getNodePath
 * attaches them back to XNodePath steps. The static show methods wrap this in a modal OK/Cancel
 * dialog and return null when loading fails or the dialog is not confirmed.
 */
package fendato.uql.util.gui;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.path.ConditionExpression;
import fendato.uql.path.PathNode;
import fendato.uql.path.XNodePath;
import fendato.uql.schema.StringType;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.sql.BiSqlExpr;
import fendato.uql.util.sql.SQLParser;
import fendato.uql.util.sql.SqlExpr;
import fendato.uql.util.sql.UniSqlExpr;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Condition editor for Flat Conditions, the condition applies on a Path
 * of type XTypeNode.
 */
public class ConditionExpressionEditor extends TreeSelectPane
{
	/**
	 * Show a condition editor.
	 * @param parent parent frame.
	 * @param node parent node of query fields.
	 * @param condition original condition string.
	 */
	public static String show(Frame parent, XTypeNode node, String condition) {
		ConditionExpressionEditorD dialog =
			new ConditionExpressionEditorD(parent, node);

		// A condition that the parser or setExpression rejects cannot be shown in this editor, so
		// the user is told and no dialog opens.
		if(!dialog.editor.setCondition(condition)) {
			GuiTool.showMessageDialog(parent,
			   Catalog.getCatalog().getString("designer.qb.condition.cannotEditedInWizard"));

			return null;
		}

		dialog.setModal(true);
		Tool.show(dialog);
		// The result is read after the modal dialog returns; only the OK button sets the flag, so
		// Cancel or closing the window yields null.
		return dialog.isOK() ? dialog.editor.getCondition() : null;
	}

	/**
	 * Show a condition editor.
	 * @param parent parent frame.
	 * @param node parent node of query fields.
	 * @param npath original XNodePath object.
	 */
	public static XNodePath show(Frame parent, XTypeNode node, XNodePath npath) {
		ConditionExpressionEditorD dialog =
			new ConditionExpressionEditorD(parent, node);

		if(!dialog.editor.setNodePath(npath)) {
			GuiTool.showMessageDialog(parent,
			   Catalog.getCatalog().getString("designer.qb.condition.cannotEditedInWizard"));

			return null;
		}

		dialog.setModal(true);
		Tool.show(dialog);
		return dialog.isOK() ? dialog.editor.getNodePath() : null;
	}

	/**
	 * Modal host: the editor fills the center and an OK/Cancel command panel sits at the bottom;
	 * both buttons dispose the dialog.
	 */
	static class ConditionExpressionEditorD extends JDialog {
		public ConditionExpressionEditorD(Frame parent, XTypeNode node) {
			super(parent);
			setTitle(Catalog.getCatalog().getString("Conditions"));
			getContentPane().setLayout(new BorderLayout(5,5));
			editor = new ConditionExpressionEditor();
			editor.setRoot(node);
			getContentPane().add(editor, BorderLayout.CENTER);

			JPanel p = new CommandPanel();

			p.add(okB);
			p.add(cancelB);
			getContentPane().add(p, BorderLayout.SOUTH);
			okB.addActionListener(okListener);
			cancelB.addActionListener(cancelListener);
		}

		public boolean isOK() {
			return ok;
		}

		ActionListener okListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok = true;
					dispose();
				}
			};

		ActionListener cancelListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				   dispose();
				}
			};

		/**
		 * Stays false unless OK was pressed.
		 */
		boolean ok = false;
		ConditionExpressionEditor editor;
		JButton okB = new JButton(Catalog.getCatalog().getString("OK"));
		JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
	}

	/**
	 * Construct a Condition Expression Editor.
	 */
	public ConditionExpressionEditor() {
		super(Catalog.getCatalog().getString("Query fields"),
			Catalog.getCatalog().getString("Select fields"), 
			24);
		setIcons("/fendato/uql/jdbc/gui/images/table.gif",
			"/fendato/uql/jdbc/gui/images/column.gif");
		setShowAttribute(true);
		condPane.setPreferredSize(new Dimension(300, 100));
		condPane.setLayout(condLO);
		// The empty card named "__null__" is shown whenever no field editor applies, such as with
		// an empty list or right after loading.
		condPane.add(new JLabel(""), "__null__");

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		// The condition pane takes the rest of the row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(1, 1, 1, 1);
		add(condPane, constraints);
		// Only leaves can be listed, so every list entry names a single field that a comparison
		// can test.
		setSelectLeafOnly(true);
		addListSelectionListener(treeListener);
	}

	/**
	 * Set root node.
	 * @param root root node.
	 */
	public void setRoot(XNode root) {
		super.setRoot(root);
		this.root = (XTypeNode) root;
	}

	/**
	 * Get a cloned node.
	 * @param node node to be cloned.
	 */
	public XNode getNode(XNode node) {
		// Listed copies are single-occurrence and named by their path relative to root, the same
		// string form setExpression uses as the editormap key and card name, so lookups by list
		// node name find the matching editor.
		XNode node2 = (XNode) node.clone();
		((XTypeNode) node2).setMinOccurs(1);
		((XTypeNode) node2).setMaxOccurs(1);
		node2.setName(node.getPath(root));
		return node2;
	}

	/**
	 * Set XNodePath.
	 * @param xpath new xpath object.
	 */
	public boolean setNodePath(XNodePath xpath) {
		String path = "";

		this.xpath = xpath;

		// The path grows one step per node, e.g. steps "a" and "b" give "a" then "a.b", so each
		// step's condition is loaded against the node reached so far; the first rejected condition
		// stops loading and returns false.
		for(int i = 0; i < xpath.getPathNodeCount(); i++) {
			PathNode pnode = xpath.getPathNode(i);

			if(path.length() > 0) {
				path = path + '.';
			}

			path = path + pnode.getName();
			Object tmp = pnode.getCondition();

			if (tmp != null) {
				String cond = tmp.toString();

				if (!setCondition(cond, root.getNode(path))) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Get edited XNodePath.
	 */
	public XNodePath getNodePath() {
		if(xpath == null) {
			return null;
		}

		// Conditions are cleared first so that steps whose listed fields were removed end up with
		// none.
		for(int i = 0; i < xpath.getPathNodeCount(); i++) {
			xpath.getPathNode(i).setCondition(null);
		}

		XNode[] list = getListNodes();
		Hashtable conds = new Hashtable();

		for(int i = 0; i < list.length; i++) {
			String path = list[i].getName();
			ConditionEditor editor = (ConditionEditor) editormap.get(path);
			XTypeNode node = (XTypeNode) findTreeNode(root.getPath() +
				"." + path);

			// Climbs from the field toward root until reaching a node that xpath contains and that
			// either repeats (maxOccurs above 1) or is the root; a node not in xpath always keeps
			// climbing, and running off the top leaves null so the field is skipped.
			while(node != null &&
				node.getParent() != null && node.getMaxOccurs() <= 1 ||
				  node != null && xpath.find(root, node) == null) {
				if(node != null) {
					node = (XTypeNode) node.getParent();
				}
			}

			if(node != null) {
				PathNode pnode = xpath.find(root, node);

				if(pnode != null) {
					String cond = (String) conds.get(pnode);
					// Fields that land on the same step are anded: field x with comparison c1 and
					// field y with c2 give "(x c1) and (y c2)".
					cond = (cond == null) ? "" : cond + " and ";
					cond += "(" + getColumn(list[i]) +
						" " + editor.getComparison()
						+ ")";
					conds.put(pnode, cond);
				}
			}
		}

		Enumeration enm = conds.keys();

		while(enm.hasMoreElements()) {
			PathNode node = (PathNode) enm.nextElement();
			String cond = (String) conds.get(node);

			// A combined string that fails to parse is logged and leaves that step with no
			// condition, since it was cleared above.
			try {
				node.setCondition(ConditionExpression.parse(cond));
			}
			catch (Exception ex) {
				ReportLog.print(ex, ReportLog.ERROR);
			}
		}

		return xpath;
	}

	/**
	 * Get node's column name.
	 */
	protected String getColumn(XNode node) {
		// Hook for subclasses; by default the list node name, which is the root-relative path.
		return node.getName();
	}

	protected String getSelectName(String nodename) {
		// Turns a column name from the parsed SQL into the full tree path findTreeNode expects,
		// e.g. root path "r" and column "a" give "r.a".
		return root.getPath() + "." + nodename;
	}

	/**
	 * Set condition.
	 */
	public boolean setCondition(String cond) {
		return setCondition(cond, root);
	}

	/**
	 * Set condition.
	 */
	public boolean setCondition(String cond, XNode node) {
		// Empty input loads nothing and still counts as success.
		if(cond == null || cond.equals("")) {
			return true;
		}

		// Parser Errors are logged only at GUI debug level and other exceptions as errors; either
		// way the condition is reported as not editable.
		try {
			SQLParser parser =
				new SQLParser(new ByteArrayInputStream(cond.getBytes("UTF-8")));
			return setExpression(parser.search_condition(), node);
		}
		catch(Error ex) {
			ReportLog.print(ex, ReportLog.GUI_DEBUG);
		}
		catch(Exception ex) {
			ReportLog.print(ex, ReportLog.ERROR);
		}

		return false;
	}

	/**
	 * Only "and" trees of comparisons, negated or not, on a plain column name are accepted.
	 * Conjuncts loaded before a failing one remain in the list.
	 */
	private boolean setExpression(SqlExpr expr, XNode parent) {
		// Both sides of an "and" are loaded left then right, and a failure on either side stops
		// the walk.
		if(expr.getOperator().equals("and")) {
			if(!setExpression((SqlExpr) ((BiSqlExpr) expr).getOperand(), parent)) {
				return false;
			}

			if(!setExpression((SqlExpr)((BiSqlExpr) expr).getOperand2(), parent)) {
				return false;
			}

			return true;
		}

		// A negated comparison is loaded whole, so the editor shows it as "is not".
		SqlExpr cmp = expr.getOperator().equals("not") ?
			(SqlExpr) ((UniSqlExpr) expr).getOperand() : expr;

		if(cmp.getOperator().equals("or") ||
			cmp.getOperator().equals("not") ||
			!(cmp.getOperand() instanceof String)) {
			return false;
		}

		try {
			String column = (String) cmp.getOperand();
			// A column that names no tree field makes the whole condition uneditable.
			XTypeNode node = (XTypeNode) findTreeNode(getSelectName(column));

			if(node == null) {
				return false;
			}

			StringType typeNode = new StringType(column);
			// The editor receives the full expression, including any "not", while only the inner
			// comparison decides the column.
			ConditionEditor editor = new ConditionEditor(typeNode, true);
			String path = node.getPath(root);

			if(!editor.setExpression(expr)) {
				return false;
			}

			addNode(node);
			condPane.add(editor, path);
			editormap.put(path, editor);
			condPane.validate();
			// After loading, the blank card is shown until the user selects a list entry.
			condLO.show(condPane, "__null__");

			return true;
		}
		catch(Exception ex) {
			ReportLog.print(ex);
		}

		return false;
	}

	/**
	 * Get the final flat condition.
	 */
	public String getCondition() {
		String cond = "";
		ConditionEditor editor;
		XNode[] list = getListNodes();

		// An empty list gives "". Each listed field must have an editor in editormap, created
		// either while loading or on first selection.
		if(list.length > 0) {
			cond = "";

			for(int i = 0; i < list.length; i++) {
				String path = list[i].getName();
				editor = (ConditionEditor) editormap.get(path);

				if(i > 0) {
					cond += " and ";
				}

				// For example, two fields whose editors give c1 and c2 produce "(c1) and (c2)".
				cond += "(" + editor.getCondition() + ")";
			}
		}

		return cond;
	}

	/**
	 * Shows the card for the selected list entry, creating its editor on first selection.
	 */
	ListSelectionListener treeListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			if (getListNodes().length == 0) {
				condLO.show(condPane, "__null__");
				return;
			}

			XTypeNode node = (XTypeNode) getSelectedValue();

			if(node != null) {
				String path = node.getName();
				ConditionEditor editor =
					(ConditionEditor) editormap.get(path);

				if(editor == null) {
					String npath = path;

					// The StringType is named without a leading dot, but the map key and card name
					// keep the original path so they match the list node name.
					if(npath.startsWith(".")) {
						npath = npath.substring(1);
					}

					StringType typeNode = new StringType(npath);
					editor = new ConditionEditor(typeNode, true);
					editormap.put(path, editor);
					condPane.add(editor, path);
					condPane.validate();
				}

				condLO.show(condPane, path);
			}
		}
	};

	/**
	 * Card panel holding one ConditionEditor per listed path plus the blank card.
	 */
	private JPanel condPane = new JPanel();
	private CardLayout condLO = new CardLayout();
	/**
	 * Maps a root-relative path to its ConditionEditor; read by getCondition and getNodePath.
	 */
	private Hashtable editormap = new Hashtable();
	private XTypeNode root;
	/**
	 * Set only by setNodePath; while it is null, getNodePath returns null.
	 */
	private XNodePath xpath;
}
