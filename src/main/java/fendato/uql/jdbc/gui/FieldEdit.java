/*
 * A modal dialog for building an expression string in one text field from two trees: tables and
 * their columns (supplied through setFields) and operators and function names. A selected leaf is
 * inserted with a down-arrow button or a double-click. A column is appended as a quoted reference,
 * qualified by its table, using the SQL helper for the UniformSQL given to setSQL. An operator is
 * appended, while a function wraps the whole current text as its argument. OK or Enter stores the
 * trimmed text for getExpression and disposes; Cancel only disposes, so setFields, setSQL and
 * setExpression belong before the dialog is shown.
 */
package fendato.uql.jdbc.gui;

import fendato.uql.XNode;
import fendato.uql.jdbc.SQLHelper;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XExpression;
import fendato.uql.util.XUtil;
import fendato.uql.util.gui.XNodeTree;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.JTextField2;
import fendato.widget.Grid2Layout;
import fendato.widget.STree;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * This is a dialog box to help create a field expression.
 */
class FieldEdit extends JDialog
{
	public FieldEdit(Frame parent) {
		// The third argument makes the dialog modal, so showing it blocks the caller until OK or
		// Cancel disposes it.
		super(parent, Catalog.getCatalog().getString("Field Edit"), true);

		fieldTree.setOpenIcon("/fendato/uql/jdbc/gui/images/table.gif");
		fieldTree.setClosedIcon("/fendato/uql/jdbc/gui/images/table.gif");
		fieldTree.setLeafIcon("/fendato/uql/jdbc/gui/images/column.gif");

		fieldsDownB.setName("fieldsDown");
		operatorDownB.setName("operatorDown");

		// If either resource is missing, the ImageIcon construction throws and the exception is
		// swallowed; none of the three icon levels is then set, because the setIcon calls come
		// after both loads.
		try {
			ImageIcon functionIcon = new ImageIcon(getClass().getResource(
										 "/fendato/uql/builder/images/function.gif"));
			ImageIcon toolIcon = new ImageIcon(getClass().getResource(
										 "/fendato/uql/builder/images/tool.gif"));

			operatorTree.setIcon(toolIcon, 1);
			operatorTree.setIcon(toolIcon, 2);
			operatorTree.setIcon(functionIcon, 3);
		} catch(Exception ex) {
			// ignore
		}

		operatorTree.setSelectLeafOnly(true);
		// Each string added below is a category and a leaf joined by ':', such as "Operator:+", so
		// operators and functions appear under two separate branches.
		operatorTree.setSeparator(':');
		operatorTree.add(Catalog.getCatalog().getString("Operator") + ":+");
		operatorTree.add(Catalog.getCatalog().getString("Operator") + ":-");
		operatorTree.add(Catalog.getCatalog().getString("Operator") + ":*");
		operatorTree.add(Catalog.getCatalog().getString("Operator") + ":/");

		// Function names go under their own branch; operatorDownListener treats a leaf label that
		// starts with a letter as a function.
		String[] list = XExpression.getAllFunctionNames();

		for(int i = 0; i < list.length; i++) {
			String expr = Catalog.getCatalog().getString("Function") +
				":" + list[i];

			operatorTree.add(expr);
		}

		operatorTree.expandAll();
		fieldTree.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// A double-click runs the same listener as the down-arrow button; the event
					// passed is null, which both listeners ignore.
					if(e.getClickCount() == 2) {
						fieldsDownListener.actionPerformed(null);
					}
				}
			});
		operatorTree.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if(e.getClickCount() == 2) {
						operatorDownListener.actionPerformed(null);
					}
				}
			});

		Container cp = getContentPane();
		cp.setLayout(new BorderLayout(5, 5));

		JPanel mainPanel = new JPanel();
		Grid2Layout pg = new Grid2Layout(new Insets(2, 2, 2, 2));

		mainPanel.setLayout(pg);
		cp.add(mainPanel, BorderLayout.CENTER);
		mainPanel.setBorder(new TitledBorder(
			new EtchedBorder(EtchedBorder.RAISED),
			Catalog.getCatalog().getString("Expression")));
		mainPanel.add(columnsL, pg.at(0, 0));
		mainPanel.add(operatorL, pg.at(0, 1));

		JScrollPane scrollPane = new JScrollPane(fieldTree);
		scrollPane.setPreferredSize(new Dimension(180, 160));
		mainPanel.add(scrollPane, pg.at(1, 0));

		scrollPane = new JScrollPane(operatorTree);
		scrollPane.setPreferredSize(new Dimension(180, 160));
		mainPanel.add(scrollPane, pg.at(1, 1));

		mainPanel.add(fieldsDownB, pg.at(2, 0, 1, 1, 2));
		fieldsDownB.setPreferredSize(new Dimension(20, 18));
		mainPanel.add(operatorDownB, pg.at(2, 1, 1, 1, 2));
		operatorDownB.setPreferredSize(new Dimension(20, 18));
		mainPanel.add(expressionTF, pg.at(3, 0, 1, 2));

		JPanel buttonPanel = new CommandPanel();

		buttonPanel.add(okB);
		buttonPanel.add(cancelB);
		cp.add(buttonPanel, BorderLayout.SOUTH);

		fieldTree.setName("FieldTree");
		operatorTree.setName("OperatorTree");
		expressionTF.setName("ExpressionTF");
		okB.setName("OK");
		cancelB.setName("Cencel");
		okB.addActionListener(okListener);
		cancelB.addActionListener(cancelListener);
		operatorDownB.addActionListener(operatorDownListener);
		fieldsDownB.addActionListener(fieldsDownListener);
		// Pressing Enter in the field commits it exactly like the OK button.
		expressionTF.addActionListener(okListener);
		fieldTree.setSelectLeafOnly(true);
		operatorTree.setSelectLeafOnly(true);
	}

	public void setFields(XNode root) {
		fieldTree.setRoot(root);
		fieldTree.expandAll();
	}

	public void setExpression(String expr) {
		expressionTF.setText(expr);
	}

	public void setSQL(UniformSQL sql) {
		this.sql = sql;
	}

	public UniformSQL getSQL() {
		return sql;
	}

	public String getExpression() {
		return expression;
	}

	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// This is the only place expression is assigned, so after Cancel getExpression still
			// returns its previous value, "" by default.
			expression = expressionTF.getText().trim();

			dispose();
		}
	};
	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			dispose();
		}
	};
	ActionListener fieldsDownListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			XNode node = fieldTree.getSelectedNode();

			// Nothing selected, or a table node with children, inserts nothing; only leaf columns
			// are taken.
			if(node == null || node.getChildCount() != 0) {
				return;
			}

			String fname = node.getName();
			XNode parent = node.getParent();
			// The parent node's name qualifies the column; a node without a parent is inserted as
			// the bare quoted column name.
			String ftable = (parent == null) ? null : parent.getName();
			SQLHelper helper = SQLHelper.getSQLHelper(sql);

			if(sql != null && ftable != null) {
				Object value = sql.getTableName(ftable);
				// If the SQL maps the node name to a different table name, the node name is an
				// alias and is quoted as one; otherwise, including when the lookup returns null,
				// it is quoted as a table name. For example, node "o" mapped to ORDERS is treated
				// as an alias, while node ORDERS mapped to ORDERS is treated as a table.
				boolean quoted = value != null && !value.equals(ftable);

				if(quoted) {
					ftable = XUtil.quoteAlias(ftable, helper);
				}
				else {
					ftable = helper.quoteTableName(ftable);
				}
			}

			fname = XUtil.quoteAlias(fname, helper);

			// The reference is appended with no separator, for example text "1+" plus ORDERS.ID
			// becomes "1+ORDERS.ID" (before any quoting), so spacing and operators are left to the
			// user.
			String field = ftable == null ? fname : ftable + "." + fname;
			String expr = expressionTF.getText();

			expressionTF.setText(expr + field);
		}
	};
	ActionListener operatorDownListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			String opname = operatorTree.getSelectedLabel();

			if(opname == null) {
				return;
			}

			String expr = expressionTF.getText();

			// function? put the whole expr as the argument
			if(Character.isLetter(opname.charAt(0))) {
				// For example, text "a+b" with SUM selected becomes "SUM(a+b)"; empty text gives
				// "SUM()".
				expressionTF.setText(opname + "(" + expr + ")");
			}
			else {
				// Operators are appended to the end of the text, so "a" with "+" becomes "a+".
				expressionTF.setText(expr + opname);
			}
		}
	};

	JButton okB = new JButton(Catalog.getCatalog().getString("OK"));
	JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
	final static String downres = "/fendato/uql/util/gui/images/downarrow.gif";
	JButton fieldsDownB = new JButton(new ImageIcon(
		getClass().getResource(downres)));
	JButton operatorDownB = new JButton(new ImageIcon(
		getClass().getResource(downres)));
	JLabel columnsL = new JLabel(Catalog.getCatalog().getString("Fields") + ":");
	JLabel operatorL = new JLabel(Catalog.getCatalog().getString("Functions") + ":");
	XNodeTree fieldTree = new XNodeTree();
	STree operatorTree = new STree();
	JTextField expressionTF = new JTextField2(20);
	UniformSQL sql;
	/**
	 * Stays empty until OK is pressed.
	 */
	String expression = "";
}
