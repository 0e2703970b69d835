/*
 * Shows a data view, or one of its column views, as a single-selection Swing tree whose nodes wrap
 * the view objects, and writes edits made in that tree back into those objects. In data-view mode,
 * populate puts a condition folder and a column-view folder under a hidden root, and gives each
 * column view a group folder of summary views and a summary folder of aggregate-field views. In
 * column-view mode the hidden root is the column view itself, holding those two folders. update
 * reads children back by position, so it must follow populate and relies on that folder order. The
 * renderer picks each node's icon and label from its user object.
 */
package fendato.report.design.dataview;

import fendato.report.internal.dataview.AggregateFieldsView;
import fendato.report.internal.dataview.ColumnView;
import fendato.report.internal.dataview.ConditionView;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.SummaryView;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Component;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * dataview viewer.
 */
public class DataViewTree extends JTree {
	
	/**
	 * Data-view mode: with no column view, populate and update work on the whole data view.
	 */
	public DataViewTree(DataView dataView) {
		this(dataView, null);
	}
	
	/**
	 * Passing a column view switches populate and update to column-view mode, which leaves
	 * dataView untouched apart from getDataView. Folder labels are read from the catalog before
	 * init, because populate and the renderer both use them.
	 */
	public DataViewTree(DataView dataView, ColumnView columnView) {
		this.dataView = dataView;
		this.columnView = columnView;
		
		catalog = Catalog.getCatalog();
		// These folder names are static, so each new tree overwrites them for every instance; the
		// renderer recognises folder nodes by comparing against them.
		ConditionFolderName = catalog.getString("Condition");
		ColumnViewFolderName = catalog.getString("Column View");
		ColumnViewGroupFolderName = catalog.getString("Group");
		ColumnViewSummaryFolderName = catalog.getString("Summary");
		
		init();
	}
	
	/**
	 * Hides the root so the first visible rows are the folders, installs the custom renderer, and
	 * limits selection to one node at a time.
	 */
	private void init() {
		setRootVisible(false);
		setCellRenderer(dataViewCellRenderer);
		add(new JPanel(), getClass());
		
		DefaultTreeSelectionModel sm = new DefaultTreeSelectionModel();
		sm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setSelectionModel(sm);
	}
	
	public void populate() {
		// The cast holds because the implicit JTree() constructor installs a DefaultTreeModel.
		DefaultTreeModel tm = (DefaultTreeModel) getModel();
		
		if(columnView == null) {
			// Each call builds a fresh node tree that replaces the old root, so nodes a caller
			// kept from an earlier populate are no longer in the model.
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(dataView);
		
			DefaultMutableTreeNode conditionFolder = new DefaultMutableTreeNode(ConditionFolderName);
			root.add(conditionFolder);
			for(int i=0; i<dataView.getConditionViewCount(); i++) {
				conditionFolder.add(new DefaultMutableTreeNode(dataView.getConditionView(i)));
			}
		
			DefaultMutableTreeNode columnViewFolder = new DefaultMutableTreeNode(ColumnViewFolderName);
			root.add(columnViewFolder);
			// Under each column view the group folder is added first and the summary folder
			// second; update reads them back as child 0 and child 1.
			for(int i=0; i<dataView.getColumnViewCount(); i++) {
				ColumnView columnView = dataView.getColumnView(i);
				DefaultMutableTreeNode columnViewNode = new DefaultMutableTreeNode(columnView);
				columnViewFolder.add(columnViewNode);
			
				DefaultMutableTreeNode groupFolder = new DefaultMutableTreeNode(ColumnViewGroupFolderName);
				columnViewNode.add(groupFolder);
				for(int j=0; j<columnView.getSummaryViewCount(); j++) {
					groupFolder.add(new DefaultMutableTreeNode(columnView.getSummaryView(j)));
				}
			
				DefaultMutableTreeNode summaryFolder = new DefaultMutableTreeNode(ColumnViewSummaryFolderName);
				columnViewNode.add(summaryFolder);
				for(int j=0; j<columnView.getAggregateFieldsViewCount(); j++) {
					summaryFolder.add(new DefaultMutableTreeNode(
						columnView.getAggregateFieldsView(j)));
				}
			}
			
			tm.setRoot(root);
			tm.reload(root);
			// The folders are expanded only after the new root is installed and reloaded, so the
			// paths built from their parent links exist in the model.
			expandPath(getPathOfNode(conditionFolder));
			expandPath(getPathOfNode(columnViewFolder));
		}
		else {
			// Column-view branch: the column view itself is the root, and its two folders sit
			// directly under it.
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(columnView);
		
			DefaultMutableTreeNode groupFolder = new DefaultMutableTreeNode(ColumnViewGroupFolderName);
			root.add(groupFolder);
			for(int i=0; i<columnView.getSummaryViewCount(); i++) {
				groupFolder.add(new DefaultMutableTreeNode(columnView.getSummaryView(i)));
			}
		
			DefaultMutableTreeNode summaryFolder = new DefaultMutableTreeNode(ColumnViewSummaryFolderName);
			root.add(summaryFolder);
			for(int i=0; i<columnView.getAggregateFieldsViewCount(); i++) {
				summaryFolder.add(new DefaultMutableTreeNode(columnView.getAggregateFieldsView(i)));
			}
			
			// With the root hidden, the handles let the user collapse the two top-level folders.
			setShowsRootHandles(true);
			tm.setRoot(root);
			tm.reload(root);
			// Expanding the hidden root makes both folders visible; the group folder is row 0 and
			// is opened by expandRow below.
			expandPath(getPathOfNode(root));
			expandPath(getPathOfNode(summaryFolder));
		}
		
		// With the root hidden, row 0 is the condition folder in data-view mode and the group
		// folder in column-view mode; it is both selected and expanded.
		setSelectionRow(0);
		expandRow(0);
	}
	
	/**
	 * Each target is cleared and refilled in the nodes' current order, so reordering or removing
	 * nodes in the tree changes the model. Positions are fixed as populate created them: children
	 * 0 and 1 of the root, and children 0 and 1 of each column-view node. User objects are cast to
	 * the type expected for their folder, so a node of another type there fails with
	 * ClassCastException.
	 */
	public void update() {
		if(columnView == null) {
			dataView.clear();
			DefaultTreeModel tm = (DefaultTreeModel) getModel();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
			DefaultMutableTreeNode conditionFolder = (DefaultMutableTreeNode) root.getChildAt(0);
			int conditionCount = conditionFolder.getChildCount();
			for(int i=0; i<conditionCount; i++) {
				DefaultMutableTreeNode conditionNode = (DefaultMutableTreeNode) conditionFolder.getChildAt(i);
				dataView.addConditionView((ConditionView) conditionNode.getUserObject());
			}
			DefaultMutableTreeNode columnViewFolder = (DefaultMutableTreeNode) root.getChildAt(1);
			int columnViewCount = columnViewFolder.getChildCount();
			for(int i=0; i<columnViewCount; i++) {
				DefaultMutableTreeNode columnViewNode = (DefaultMutableTreeNode) columnViewFolder.getChildAt(i);
				// Each column view is re-added to the data view and then cleared, so its summary
				// and aggregate lists come only from its two folder nodes.
				ColumnView columnView = (ColumnView) columnViewNode.getUserObject();
				dataView.addColumnView(columnView);
				columnView.clear();
				DefaultMutableTreeNode groupFolder = (DefaultMutableTreeNode) columnViewNode.getChildAt(0);
				int groupCount = groupFolder.getChildCount();
				for(int j=0; j<groupCount; j++) {
					DefaultMutableTreeNode summaryViewNode = (DefaultMutableTreeNode) groupFolder.getChildAt(j);
					columnView.addSummaryView((SummaryView) summaryViewNode.getUserObject());
				}
				DefaultMutableTreeNode summaryFolder = (DefaultMutableTreeNode) columnViewNode.getChildAt(1);				
				int summaryCount = summaryFolder.getChildCount();		
				for(int j=0; j<summaryCount; j++) {
					DefaultMutableTreeNode aggregateFieldsViewNode = (DefaultMutableTreeNode) summaryFolder.getChildAt(j);
					columnView.addAggregateFieldsView((AggregateFieldsView) aggregateFieldsViewNode.getUserObject());
				}
			}
		}
		else {
			DefaultTreeModel tm = (DefaultTreeModel) getModel();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
			// The column view is taken from the root's user object, which is the one given to the
			// constructor as long as populate built the current model.
			ColumnView cv = (ColumnView) root.getUserObject();	
			cv.clear();		
			DefaultMutableTreeNode groupFolder = (DefaultMutableTreeNode) root.getChildAt(0);
			int groupCount = groupFolder.getChildCount();
			for(int j=0; j<groupCount; j++) {
				DefaultMutableTreeNode summaryViewNode = (DefaultMutableTreeNode) groupFolder.getChildAt(j);
				cv.addSummaryView((SummaryView) summaryViewNode.getUserObject());
			}		
			DefaultMutableTreeNode summaryFolder = (DefaultMutableTreeNode) root.getChildAt(1);				
			int summaryCount = summaryFolder.getChildCount();		
			for(int j=0; j<summaryCount; j++) {
				DefaultMutableTreeNode aggregateFieldsViewNode = (DefaultMutableTreeNode) summaryFolder.getChildAt(j);
				cv.addAggregateFieldsView((AggregateFieldsView) aggregateFieldsViewNode.getUserObject());
			}	
		}
	}
		
	public DataView getDataView() {
		return dataView;
	}
	
	public void selectTreeNode(TreeNode node) {
		setSelectionPath(getPathOfNode(node));
	}
	
	/**
	 * Walks parent links upward and inserts each ancestor at the front; for example, a summary
	 * folder under root yields [root, summaryFolder]. It does not check that the node belongs to
	 * this tree's model.
	 */
	private TreePath getPathOfNode(TreeNode node) {
		Vector v = new Vector();
		v.add(node);
		TreeNode tn = node;
		while((tn = tn.getParent()) != null) v.add(0, tn);
		Object[] nodes = new Object[v.size()];
		v.copyInto(nodes);
		return new TreePath(nodes);
	}
	
	/**
	 * The superclass call sets colours and default icons, then the user object's type chooses the
	 * icon and text. Nodes holding any other object keep the superclass's text and icon.
	 */
	DefaultTreeCellRenderer dataViewCellRenderer = new DefaultTreeCellRenderer() {
		public Component getTreeCellRendererComponent(JTree tree,
													Object value,
													boolean sel,
													boolean expanded,
													boolean leaf,
													int row,
													boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object obj = node.getUserObject();
			if(obj instanceof ConditionView) {
				setIcon(ConditionIcon);
				setText(((ConditionView) obj).getName());
			}
			else if(obj instanceof ColumnView) {
				setIcon(ColumnViewIcon);
				setText(((ColumnView) obj).getName());
			}
			else if(obj instanceof SummaryView) {
				// A summary view whose type is not 1, 2 or 3 keeps the default icon set by the
				// superclass call.
				SummaryView sv = (SummaryView) obj;
				// summary view types: 1 normal, 2 crosstab, 3 chart
				if(sv.getType() == 1)
					setIcon(NormalSummaryViewIcon);
				else if(sv.getType() == 2)
					setIcon(CrosstabSummaryViewIcon);
				else if(sv.getType() == 3)
					setIcon(ChartSummaryViewIcon);
				setText(sv.getName());
			}
			else if(obj instanceof AggregateFieldsView) {
				setIcon(AggregateFieldsViewIcon);
				setText(((AggregateFieldsView) obj).getName());
			}
			else if(obj instanceof String) {
				String name = (String) obj;
				// Folder labels carry their child count, and the singular word is used only for
				// exactly one child. Three children gives name - [3 children], one gives name - [1
				// child], and none gives name - [0 children], with both words taken from the
				// catalog.
				int childCount = node.getChildCount();
				if(childCount == 0 || childCount > 1) {
					setText(name + " - [" + childCount + " " + catalog.getString("children") + "]");
				} else {
					setText(name + " - [" + childCount + " " + catalog.getString("child") + "]");				
				}
				if(name.equals(ConditionFolderName)) {
					setIcon(ConditionFolderIcon);
				} 
				else if(name.equals(ColumnViewFolderName)) {
					setIcon(ColumnViewFolderIcon);
				}
				else if(name.equals(ColumnViewGroupFolderName)) {
					// Group and summary folders show no icon; a String matching none of the four
					// folder names keeps the default icon.
					setIcon(null);
				}
				else if(name.equals(ColumnViewSummaryFolderName)) {
					setIcon(null);
				}
			}
			return this;
		}
	};
	
	private DataView dataView;
	/**
	 * A null columnView selects data-view mode in populate and update.
	 */
	private ColumnView columnView;
	
	private Catalog catalog = null;
	public static String ConditionFolderName = null;
	public static String ColumnViewFolderName = null;
	public static String ColumnViewGroupFolderName = null;
	public static String ColumnViewSummaryFolderName = null;	
	
	// Resources
	public static final ImageIcon ConditionFolderIcon = new ImageIcon(
		Tool.getImage(null, "/fendato/report/design/dataview/images/conditionFolder.gif"));
	/**
	 * Icons load once, when the class initialises, by passing classpath-absolute paths to
	 * Tool.getImage with a null first argument.
	 */
	public static final ImageIcon ConditionIcon = new ImageIcon(
		Tool.getImage(null, "/fendato/report/design/dataview/images/condition.gif"));
	public static final ImageIcon ColumnViewFolderIcon = new ImageIcon(
		Tool.getImage(null, "/fendato/report/design/dataview/images/columnViewFolder.gif"));
	public static final ImageIcon ColumnViewIcon = new ImageIcon(
		Tool.getImage(null, "/fendato/report/design/dataview/images/columnView.gif"));
	public static final ImageIcon NormalSummaryViewIcon = new ImageIcon(
		Tool.getImage(null, "/fendato/report/design/dataview/images/normal.gif"));
	public static final ImageIcon CrosstabSummaryViewIcon = new ImageIcon(
		Tool.getImage(null, "/fendato/report/design/dataview/images/crosstab.gif"));
	public static final ImageIcon ChartSummaryViewIcon = new ImageIcon(
		Tool.getImage(null, "/fendato/report/design/dataview/images/chart.gif"));
	public static final ImageIcon AggregateFieldsViewIcon = new ImageIcon(
		Tool.getImage(null, "/fendato/report/design/dataview/images/summary.gif"));
}
