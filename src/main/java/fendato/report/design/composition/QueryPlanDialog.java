/*
 * Modal dialog that shows a query plan as a tree above a read-only, word-wrapped text area, with a
 * single Close button. Selecting a tree node puts that node's description into the text area. The
 * root is selected during setup, so the area starts with the root's description. Each node is
 * drawn with its own icon or a default image, in plain font for SQL nodes and in italic otherwise.
 */
package fendato.report.design.composition;

import fendato.report.composition.QueryTreeModel;
import fendato.report.composition.WSContext;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class QueryPlanDialog extends JDialog {
	public QueryPlanDialog(WSContext context, String tablename, QueryTreeModel treeModel) {
		super((Frame) context.getAnalyzerContext());
		setModal(true);
		this.context = context;
		this.tablename = tablename;
		this.qmodel = treeModel;
		initLayout();
	}

	private void initLayout() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Pressing Enter in the dialog triggers Close.
		getRootPane().setDefaultButton(closeB);
		getContentPane().setLayout(new BorderLayout(2, 2));

		JPanel parent = new JPanel();
		JPanel self = new JPanel();
		parent.setBorder(new TitledBorder(catalog.getString("Query Plan")));
		self.setBorder(new TitledBorder(catalog.getString("Description")));

		// tree pane
		final QueryPlanTree treePane = new QueryPlanTree();
		// QueryPlanTree drops any model that is not a QueryTreeModel with a QueryNode root.
		treePane.setModel(qmodel);
		JScrollPane treeScrollPane = new JScrollPane(treePane);
		treeScrollPane.setPreferredSize(new Dimension(500, 150));
		parent.add(treeScrollPane);
		getContentPane().add(parent, BorderLayout.NORTH);

		// description pane
		final JTextArea plan = new JTextArea(60, 40);
		JScrollPane scrollPane = new JScrollPane(plan);
		plan.setEditable(false);
		plan.setLineWrap(true);
		plan.setWrapStyleWord(true);
		plan.setBackground(Color.white);
		scrollPane.setHorizontalScrollBarPolicy(scrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setPreferredSize(new Dimension(500, 250));
		self.add(scrollPane);
		getContentPane().add(self, BorderLayout.CENTER);

		// listeners
		treePane.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = treePane.getSelectionPath();

				// The path is null when the selection is cleared; the text area then keeps its
				// previous content.
				if(path == null) {
					return;
				}

				QueryTreeModel.QueryNode node = (QueryTreeModel.QueryNode) path.getLastPathComponent();
				plan.setText(node.getDescription());
			}
		});
		// The text area starts with the root node's description.
		treePane.setSelectionPath(new TreePath(qmodel.getRoot()));

		// set the cell renderer
		treePane.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
				// The superclass call sets the text, colors and selection look; only the icon and
				// font are replaced afterwards.
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
				QueryTreeModel.QueryNode node = (QueryTreeModel.QueryNode) value;
				String path = node.getIconPath();
				
				// Nodes without their own icon path get the default query image, loaded as a
				// classpath resource.
				if(path == null) {
					path = "/fendato/report/design/composition/images/query.gif";
				}

				setIcon(new ImageIcon(getClass().getResource(path)));
				int style = node.isSQLType() ? Font.PLAIN : Font.ITALIC;
				setFont(new Font("Dialog", style, 12));
				return this;
			}
		});

		closeB.addActionListener(closeListener);
		CommandPanel cp = new CommandPanel();
		cp.add(closeB);
		getContentPane().add(cp, BorderLayout.SOUTH);
	}

	ActionListener closeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};

	private Catalog catalog = Catalog.getCatalog();
	private JButton closeB = new JButton(catalog.getString("Close"));
	private String tablename;
	private QueryTreeModel qmodel;
	private WSContext context;
}
