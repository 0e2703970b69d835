/*
 * Serves a tree of asset entries to Swing tree views through Node objects, each holding an entry,
 * its children in insertion order and a link to its parent. Child, count, index and leaf answers
 * come straight from those lists, and getPathToRoot follows the parent links upward. The listener
 * methods keep nothing and edits are ignored, so views are not told when nodes are added.
 */
package fendato.report.composition;

import fendato.uql.asset.AssetEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of asset entries the service sends for the asset tree.
 */
public class AssetTreeModel implements TreeModel, Serializable {
   /**
    * A node of the tree: an entry and its child nodes. A node whose children
    * were not sent yet is not requested; expanding it asks for them.
    */
   public static class Node implements Serializable {
      public Node(AssetEntry entry) {
         this.entry = entry;
      }

      public AssetEntry getEntry() {
         return entry;
      }

      public boolean isFolder() {
         return entry.isFolder();
      }

      public Node[] getNodes() {
         return (Node[]) nodes.toArray(new Node[nodes.size()]);
      }

      /**
       * Sets the back-link that getPathToRoot walks; a node added under two parents keeps only the
       * last one as its parent.
       */
      public void addNode(Node node) {
         nodes.add(node);
         node.parent = this;
      }

      public Node getParent() {
         return parent;
      }

      public boolean isRequested() {
         return requested;
      }

      public void setRequested(boolean requested) {
         this.requested = requested;
      }

      /**
       * Two nodes are equal when their entries are, so getIndexOfChild finds a child by its entry
       * even through another Node object; the entry must not be null here or in hashCode, isFolder
       * and toString.
       */
      public boolean equals(Object obj) {
         return obj instanceof Node && entry.equals(((Node) obj).entry);
      }

      public int hashCode() {
         return entry.hashCode();
      }

      public String toString() {
         return entry.toString();
      }

      private AssetEntry entry;
      private List nodes = new ArrayList();
      private Node parent;
      private boolean requested = true;
   }

   public AssetTreeModel() {
   }

   public AssetTreeModel(Node root) {
      this.root = root;
   }

   public Object getRoot() {
      return root;
   }

   public void setRoot(Node root) {
      this.root = root;
   }

   public Object getChild(Object parent, int index) {
      return ((Node) parent).getNodes()[index];
   }

   public int getChildCount(Object parent) {
      return ((Node) parent).nodes.size();
   }

   public boolean isLeaf(Object node) {
      return !((Node) node).getEntry().isFolder();
   }

   public void valueForPathChanged(TreePath path, Object newValue) {
   }

   public int getIndexOfChild(Object parent, Object child) {
      return ((Node) parent).nodes.indexOf(child);
   }

   /**
    * Get the nodes from the root to the node.
    */
   public Node[] getPathToRoot(Node node) {
      // For root R, child A and grandchild B, a call with B prepends B, then A, then R, giving [R,
      // A, B].
      List path = new ArrayList();

      for(Node n = node; n != null; n = n.getParent()) {
         path.add(0, n);
      }

      return (Node[]) path.toArray(new Node[path.size()]);
   }

   public void addTreeModelListener(TreeModelListener l) {
   }

   public void removeTreeModelListener(TreeModelListener l) {
   }

   private Node root;
}
