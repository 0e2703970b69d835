/*
 * Search panel with a text field and a Search button above a tree of asset results. Pressing Enter
 * in the field or clicking the button fires a SearchTreeEvent through the analyzer context when
 * the text is not empty. Results arrive through setTreeModel, which adds a "search failed" entry
 * when there are no hits and expands each top-level result.
 */
package fendato.report.design.composition;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetTreeModel;
import fendato.report.composition.event.SearchTreeEvent;
import fendato.uql.asset.AssetEntry;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class SearchPane extends JPanel {
	public SearchPane(AnalyzerContext context) {
		this.context = context;
		setLayout(new BorderLayout(2, 2));
		searchTree = new AssetTree(context, false);
		searchTree.addTreeSelectionListener(treeListener);
		add(new JScrollPane(searchTree), BorderLayout.CENTER);
		JPanel top = new JPanel();
		top.setLayout(new BorderLayout());
		JPanel p = new CommandPanel();
		p.add(searchB);
		top.add(textTF, BorderLayout.NORTH);
		top.add(p, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);

		// add listener
		searchB.addActionListener(searchListener);
		textTF.addActionListener(searchListener);
	}

	public void repaintTree() {
		searchTree.repaint();
	}

	public TreePath getSelectionPath() {
		return searchTree.getSelectionPath();
	}
	
	public void setTreeModel(TreeModel model) {
		// The model's root must be an AssetTreeModel.Node. The nodes array is taken before any
		// placeholder is added, so with no hits its length stays 0 and the expand loop below does
		// nothing.
		AssetTreeModel.Node root = (AssetTreeModel.Node) model.getRoot();
		AssetTreeModel.Node[] nodes = root.getNodes();

		// nothing found
		if(nodes.length == 0) {
			AssetEntry entry = new AssetEntry(1, 
				0, 
				catalog.getString("common.composition.searchFailed"), 
				null);
			AssetTreeModel.Node node = new AssetTreeModel.Node(entry);
			root.addNode(node);
		}

		// Any placeholder is already in the root when the tree receives the model.
		searchTree.setModel(model);
		
		// Each path is root plus one top-level node, so only the first level of results is
		// expanded.
		for(int i = 0; i < nodes.length; i++) {
			searchTree.expandPath(new TreePath(new Object[] {
				root, nodes[i] }));
		}
	}

	// --- listeners ---
	
	private ActionListener searchListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String text = textTF.getText();

			// Empty text fires nothing.
			if(text.length() > 0) {
				SearchTreeEvent event = new SearchTreeEvent(text);
				context.fireAssetEvent(event);
			}
		}
	};
	
	private TreeSelectionListener treeListener = new TreeSelectionListener() {
		public void valueChanged(TreeSelectionEvent e) {
			// reset actions
			context.resetActions();
		}
	};

	private AnalyzerContext context;
	private Catalog catalog = Catalog.getCatalog();
	private AssetTree searchTree;
	private JTextField textTF = new JTextField(15);
	private JButton searchB = new JButton(catalog.getString("Search"));
}
