/*
 * Shows asset entries from an AssetTreeModel in a Swing tree and loads branches lazily. setModel
 * accepts only an AssetTreeModel whose root is an AssetTreeModel.Node. When a node that has not
 * yet been requested is expanded, the expansion listener collects the entries of the expanded
 * nodes through getExpandedNodes and passes them to the context in a RefreshTreeEvent2. The inner
 * renderer picks an icon for each entry kind and adds a lock image and tooltip from the entry's
 * lock, so every node in the model is cast to AssetTreeModel.Node.
 */
package fendato.report.design.composition;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetTreeModel;
import fendato.report.composition.event.RefreshTreeEvent2;
import fendato.uql.asset.AssetEntry;
import fendato.util.Catalog;
import fendato.util.team.Lock;
import fendato.util.team.TeamUtil;
import fendato.widget.ImageTreeCellRenderer;

import java.awt.Component;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * AnalyzerTree, the asset tree for composer.
 *
 */
public class AnalyzerTree extends JTree {
	/**
	 * Constructor.
	 */
	public AnalyzerTree(AnalyzerContext context) {
	    super();
	    
		this.context = context;
		
		// The root stays hidden while root handles are shown, so the root's children still get
		// expand handles at the top level.
		setRootVisible(false);
		setShowsRootHandles(true);
		// The renderer starts with no lock image; each cell later sets its own through setImage.
		setCellRenderer(new AssetCellRenderer(null));
		setInvokesStopCellEditing(true);
		
		// JTree shows renderer tooltips only after registration with the shared ToolTipManager,
		// and the lock tooltip set in the renderer depends on this.
		ToolTipManager.sharedInstance().registerComponent(this);
		addTreeExpansionListener(treeExpansionListener);
	}
	/**
	 * Set the tree model.
	 */
	public void setModel(TreeModel model) {
	    // only accept an asset tree model with an asset node as root
		if(!(model instanceof AssetTreeModel)) {
			// Any other model is ignored without notice, and the previous model and the model
			// field stay as they were.
			return;
		}

		if(!(((AssetTreeModel) model).getRoot() instanceof AssetTreeModel.Node)) {
			return;
		}

		super.setModel(model);
		// The field is set only after the superclass accepts the model, so it stays null until a
		// valid model arrives, and getExpandedNodes returns an empty array until then.
		this.model = (AssetTreeModel) model;
	}

	private TreeExpansionListener treeExpansionListener = new TreeExpansionListener() {
		public void treeCollapsed(TreeExpansionEvent e) {
		}
		public void treeExpanded(TreeExpansionEvent e) {
			AssetTreeModel.Node node = (AssetTreeModel.Node)
				e.getPath().getLastPathComponent();
			// Only nodes whose isRequested is false trigger a refresh, so expanding an already
			// loaded branch again fires nothing.
			if(!node.isRequested()) {
				fireEvent(node.getEntry());
			}
		}	
	};

	/**
	 * Tree cell renderer utilizing ImageTreeCellRenderer to display
	 * locked elements in the tree.
	 */
	class AssetCellRenderer extends ImageTreeCellRenderer {
		/**
		 * Constructs this object using the specified lock icon.
		 */
		public AssetCellRenderer(Image image) {
			super(image);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The superclass call prepares the label first; the code below then replaces the icon
			// and, for scope roots, the text.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			AssetTreeModel.Node node = (AssetTreeModel.Node)value;
			ImageIcon icon = null;
			AssetEntry entry = node.getEntry();
			int type = entry.getType();
			int scope = entry.getScope();
			// worksheet entry
			if(type == AssetEntry.WORKSHEET) {
				String iconFile;
				// The worksheet.type property selects the icon: a missing property counts as 4,
				// which gives the table icon, and any value outside 1 to 5 throws.
				switch(getWorksheetType(entry)) {
				case 1:
					iconFile = "ws-condition.gif";
					break;
				case 2:
					iconFile = "ws-named-group.gif";
					break;
				case 3:
					iconFile = "ws-variable.gif";
					break;
				case 4:
					iconFile = "ws-table.gif";
					break;
				case 5:
					iconFile = "ws-date-range.gif";
					break;
				default:
					throw new RuntimeException(
                        "Unsupported type found: " + type);
				}

				icon = new ImageIcon(getClass().getResource(
					iconPath + iconFile));
			}
			else if(entry.isRoot()) {
				// Scope roots get a localized label as well as an icon; a scope not listed here
				// leaves icon null, so the icon from the superclass call stays.
				switch(scope) {
				case AssetEntry.QUERY_SCOPE:
					icon = new ImageIcon(getClass().getResource(
						iconPath + "query.gif"));
					setText(Catalog.getCatalog().getString("Query"));
					break;
				case AssetEntry.GLOBAL_SCOPE:
					icon = new ImageIcon(getClass().getResource(
						iconPath + "global.gif"));
					setText(Catalog.getCatalog().getString("Global"));
					break;
				case AssetEntry.REPORT_SCOPE:
					icon = new ImageIcon(getClass().getResource(
						iconPath + "report.gif"));
					setText(Catalog.getCatalog().getString("Report"));
					break;	
				case AssetEntry.USER_SCOPE:
					icon = new ImageIcon(getClass().getResource(
							iconPath + "user.gif"));
						setText(Catalog.getCatalog().getString("User"));
						break;
				}
			}
			else if(entry.isDataSource()) {
				icon = new ImageIcon(getClass().getResource(
					"/fendato/uql/builder/images/jdbc.gif"));
			}
			else if(entry.isPhysicalFolder()) {
				icon = new ImageIcon(getClass().getResource(iconPath + "folder2.gif"));
			}
			else if(entry.isPhysicalTable()) {
				icon = new ImageIcon(getClass().getResource(iconPath + "query2.gif"));
			}
			else if(entry.isQuery()) {
				icon = new ImageIcon(getClass().getResource(iconPath + "query1.gif"));
			}
			else if(entry.isTable()) {
				icon = new ImageIcon(getClass().getResource(iconPath + "query3.gif"));
			}
			else if(entry.isFolder()) {
				icon = new ImageIcon(getClass().getResource(iconPath + "folder.gif"));
			}
			else {
				icon = new ImageIcon(getClass().getResource(iconPath + "column.gif"));
			}
			if(icon != null) {
				setIcon(icon);
			}
			
			// get any locking information
			Lock lock = CompositionUtil.getLock(entry);
			// A green lock means TeamUtil.checkUser accepts the lock and a red lock means it does
			// not; with no lock, both image and tooltip are cleared.
			setImage(getLockImage(lock));
			setToolTipText(lock == null ? null : "[" + lock + "]");

			return this;
		}

		private Image getLockImage(Lock lock) {
			if(lock == null) {
				return null;
			}

			return TeamUtil.checkUser(lock) ? TeamUtil.getGreenLockImage() :
				TeamUtil.getRedLockImage();
		}

		private int getWorksheetType(AssetEntry entry) {
			String value = entry.getProperty("worksheet.type");
			// Integer.parseInt throws NumberFormatException for a non-numeric value, and that
			// exception propagates out of the renderer.
			value = value == null ? "4" : value;

			return Integer.parseInt(value);
		}
	};

	protected void fireEvent(AssetEntry entry) {
		// The event carries all currently expanded entries plus the one just expanded, not only
		// the new entry.
		context.fireAssetEvent(new RefreshTreeEvent2(getExpandedNodes(entry)));
	}

	public AssetEntry[] getExpandedNodes(AssetEntry node) {
		if(model == null) {
			return new AssetEntry[0];
		}

		ArrayList<AssetEntry> list = new ArrayList<AssetEntry>();
		// getExpandedDescendants returns null when the root path is not expanded, and the loop
		// guard handles that case.
		Enumeration enumeration = getExpandedDescendants(new TreePath(model.
															  getRoot()));

		while(enumeration != null && enumeration.hasMoreElements()) {
			TreePath path = (TreePath)enumeration.nextElement();
			AssetTreeModel.Node pathNode = (AssetTreeModel.Node)path.getLastPathComponent();

			if(!pathNode.equals(model.getRoot())) {
				list.add(pathNode.getEntry());
			}
		}

		if(node != null) {
			// The given entry is appended last without checking whether it is already in the list.
			list.add(node);
		}

		AssetEntry[] nodes = new AssetEntry[list.size()];
		list.toArray(nodes);
		return nodes;
	}

	/**
	 *  Get the node current selected.
	 *
	 */
	public AssetEntry getSelectedNode() {
		// With several rows selected this returns the entry of the first selected path; with none
		// selected it returns null.
		TreePath path = getSelectionPath();

		if(path == null) {
			return null;
		}

		AssetTreeModel.Node node = (AssetTreeModel.Node)path.getLastPathComponent();
		return node.getEntry();
	}

	protected AssetTreeModel model = null;
	protected AnalyzerContext context = null;
	private static final String iconPath = "/fendato/report/design/composition/images/";
}
