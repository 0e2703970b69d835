/*
 * Lays out a data model graph beside a data source tree in a horizontal split pane, and forwards
 * listener registration to the graph. The tree is built from a copy of the given root, so getRoot
 * returns that copy, whose table names may carry a schema prefix, not the root passed in.
 */
package fendato.uql.erm.gui;

import fendato.uql.XNode;
import fendato.uql.erm.XDataModel;
import fendato.util.RenameListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeListener;

/**
 * The LogicalPane includes a GraphPane and a data source tree.
 */
public class LogicalPane extends JPanel {
	/**
	 * Constructor.
	 */
	public LogicalPane(XDataModel datamodel, XNode root) {
		super();
		
		this.datamodel = datamodel;
		setLayout(new BorderLayout());
		
		graphPane = new GraphPane(datamodel);
		graphScroll = new JScrollPane(graphPane);
		dsTree = new DataSourceTree(root);
		treeScroll = new JScrollPane(dsTree);

		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, graphScroll, 
			treeScroll);
		// The graph gets the first 600 pixels and the tree the rest.
		split.setDividerLocation(600);
		this.add(split, BorderLayout.CENTER);
	}

	public XNode getRoot() {
		return dsTree.getRoot();
	}
	
	/**
	 * Rename and change listeners are registered on the graph pane only; the tree is not involved.
	 */
	public void addRenameListener(RenameListener l) {
		graphPane.addRenameListener(l);
	}
	
	public void removeRenameListener(RenameListener l) {
		graphPane.removeRenameListener(l);
	}

	public void addChangeListener(ChangeListener l) {
		graphPane.addChangeListener(l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		graphPane.removeChangeListener(l);
	}

	// instance vars
	private XDataModel datamodel;
	private JSplitPane split;
	private GraphPane graphPane;
	private DataSourceTree dsTree;
	private JScrollPane treeScroll;
	private JScrollPane graphScroll;
}
