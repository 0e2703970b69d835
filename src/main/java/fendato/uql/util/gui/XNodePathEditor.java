/*
 * Panel for picking one node of an XNode tree by its path of names: a JTree of the nodes sits
 * above a row of controls the caller supplies. setTree builds the tree and selects the node a path
 * names, and getNodePath reads the selection back as a path. Every selection change is forwarded
 * to the registered action listeners.
 */
package fendato.uql.util.gui;

import fendato.uql.XNode;
import fendato.uql.path.XNodePath;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Picks a node of an XNode tree: the tree of the nodes, with the caller's controls below it.
 * Picking a node tells the action listeners.
 */
public class XNodePathEditor extends JPanel {
   public XNodePathEditor() {
      super(new BorderLayout(5, 5));
      add(new JScrollPane(tree), BorderLayout.CENTER);
      add(controls, BorderLayout.SOUTH);
      // Fires on every selection change, including the one setTree makes and a cleared selection.
      // The event's source is this panel and its command is path.
      tree.addTreeSelectionListener(e -> {
         ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "path");

         for(int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.get(i)).actionPerformed(evt);
         }
      });
   }

   /**
    * Add a control below the tree.
    */
   public void addControl(Component comp) {
      controls.add(comp);
   }

   public void addActionListener(ActionListener listener) {
      listeners.add(listener);
   }

   /**
    * Show the nodes of a tree and select the node of the path (if any).
    */
   public void setTree(XNode root, XNodePath path) {
      DefaultMutableTreeNode troot = create(root);
      tree.setModel(new DefaultTreeModel(troot));
      tree.setRootVisible(false);
      DefaultMutableTreeNode node = troot;

      // Walks the path name by name, starting at the hidden root's children: for a/b it takes the
      // child named a, then that child's child named b. When several children share a name, the
      // last one is taken. When none matches, node becomes null, the walk stops and nothing is
      // selected.
      for(int i = 0; path != null && node != null && i < path.getPathNodeCount(); i++) {
         DefaultMutableTreeNode found = null;

         for(int j = 0; j < node.getChildCount(); j++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(j);

            if(((XNode) child.getUserObject()).getName().equals(path.getPathNode(i).getName())) {
               found = child;
            }
         }

         node = found;
      }

      // An empty path leaves node at the hidden root, so nothing is selected then either.
      if(path != null && node != null && node != troot) {
         tree.setSelectionPath(new TreePath(node.getPath()));
      }
   }

   private DefaultMutableTreeNode create(XNode xnode) {
      // Copies the whole XNode tree up front. Each tree node keeps its XNode as user object and
      // shows the XNode's name.
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(xnode) {
         public String toString() {
            return ((XNode) getUserObject()).getName();
         }
      };

      for(int i = 0; i < xnode.getChildCount(); i++) {
         node.add(create(xnode.getChild(i)));
      }

      return node;
   }

   /**
    * Get the path of the selected node (below the root), or null.
    */
   public XNodePath getNodePath() {
      TreePath sel = tree.getSelectionPath();

      if(sel == null) {
         return null;
      }

      XNodePath path = new XNodePath();

      // Starts at 1 to skip the hidden root, so the result matches what setTree walks.
      for(int i = 1; i < sel.getPathCount(); i++) {
         path.add(((XNode) ((DefaultMutableTreeNode) sel.getPathComponent(i))
            .getUserObject()).getName());
      }

      return path;
   }

   private JTree tree = new JTree(new DefaultTreeModel(null));
   private JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
   private List listeners = new ArrayList();
}
