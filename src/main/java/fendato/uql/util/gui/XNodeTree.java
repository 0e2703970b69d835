/*
 * JTree over an XNode tree through the nested XTreeModel, which reads children straight from the
 * nodes. The root is hidden and its children show handles. Reading the selection can be limited to
 * leaves, and that limit also governs what enableDnD drags as an XNodeTransferable. The icon
 * setters work on a DefaultTreeCellRenderer, which is installed first if another renderer is in
 * use.
 */
package fendato.uql.util.gui;

import fendato.uql.XNode;
import java.awt.dnd.*;
import java.util.*;
import javax.swing.*;
import javax.swing.event.*;
import javax.swing.tree.*;

/**
 * A tree showing a data tree (XNode): nodes by name; selection of nodes (or leaves only);
 * optional drag of the selected nodes.
 */
public class XNodeTree extends JTree {
   public XNodeTree() {
      super(new XTreeModel(null));
      setRootVisible(false);
      setShowsRootHandles(true);
   }

   public XNodeTree(XNode root) {
      this();
      setRoot(root);
   }

   public void setRoot(XNode root) {
      setTreeModel(new XTreeModel(root));
   }

   public XNode getRoot() {
      return (XNode) getModel().getRoot();
   }

   public void setTreeModel(XTreeModel model) {
      setModel(model);
   }

   public XTreeModel getTreeModel() {
      return (XTreeModel) getModel();
   }

   /**
    * The selected node, or null.
    */
   public XNode getSelectedNode() {
      TreePath path = getSelectionPath();
      // Unlike getSelectedNodes, this ignores the leaf-only setting, so it can return a node with
      // children.
      return path == null ? null : (XNode) path.getLastPathComponent();
   }

   public XNode[] getSelectedNodes() {
      TreePath[] paths = getSelectionPaths();
      List<XNode> list = new ArrayList<>();

      for(int i = 0; paths != null && i < paths.length; i++) {
         XNode node = (XNode) paths[i].getLastPathComponent();

         // With leaf-only on, selected nodes that have children are left out rather than refused,
         // so the result can be shorter than the selection, or empty.
         if(!selectLeafOnly || getModel().isLeaf(node)) {
            list.add(node);
         }
      }

      return list.toArray(new XNode[0]);
   }

   /**
    * Add a node to the selection.
    */
   public void addSelectedNode(XNode node) {
      addSelectionPath(getPath(node));
   }

   private TreePath getPath(XNode node) {
      LinkedList<Object> list = new LinkedList<>();

      // Builds the path from the node up through its parents and stops at this tree's root, so
      // ancestors above it stay out. A node not under the root gets a path up to its topmost
      // ancestor.
      for(XNode n = node; n != null; n = n.getParent()) {
         list.addFirst(n);

         if(n == getRoot()) {
            break;
         }
      }

      return new TreePath(list.toArray());
   }

   /**
    * The node at a path from the root, or null.
    */
   public XNode findTreeNode(String path) {
      return getRoot() == null ? null : getRoot().getNode(path);
   }

   /**
    * Expand the rows down to a depth.
    */
   public void expand(int level) {
      // getRowCount grows as rows expand, so newly shown rows are visited too. The path count
      // includes the hidden root, so a top-level row has count 2: expand(2) opens only the top
      // level, and expand(3) also opens the level below it.
      for(int i = 0; i < getRowCount(); i++) {
         TreePath path = getPathForRow(i);

         if(path.getPathCount() <= level) {
            expandRow(i);
         }
      }
   }

   public void expandAll() {
      // Expanding a row adds rows below it that the loop then reaches, so this opens every level.
      for(int i = 0; i < getRowCount(); i++) {
         expandRow(i);
      }
   }

   public boolean isSelectLeafOnly() {
      return selectLeafOnly;
   }

   public void setSelectLeafOnly(boolean leaf) {
      this.selectLeafOnly = leaf;
   }

   /**
    * Check if the nodes' attributes show as children.
    */
   public boolean isShowAttribute() {
      return showAttribute;
   }

   public void setShowAttribute(boolean show) {
      this.showAttribute = show;
   }

   public void setOpenIcon(String path) {
      renderer().setOpenIcon(icon(path));
   }

   public void setClosedIcon(String path) {
      renderer().setClosedIcon(icon(path));
   }

   public void setLeafIcon(String path) {
      renderer().setLeafIcon(icon(path));
   }

   private DefaultTreeCellRenderer renderer() {
      // Any other renderer is replaced by a default one so that the icon setters have something to
      // set.
      if(!(getCellRenderer() instanceof DefaultTreeCellRenderer)) {
         setCellRenderer(new DefaultTreeCellRenderer());
      }

      return (DefaultTreeCellRenderer) getCellRenderer();
   }

   private static Icon icon(String path) {
      // Resolved against this class's package unless the path starts with a slash; a missing
      // resource gives a null icon.
      java.net.URL url = XNodeTree.class.getResource(path);
      return url == null ? null : new ImageIcon(url);
   }

   /**
    * Let the selected nodes be dragged (as an XNodeTransferable).
    */
   public void enableDnD() {
      DragSource source = DragSource.getDefaultDragSource();
      source.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE,
         e -> {
            // Drags what getSelectedNodes returns, so the leaf-only setting applies, and no drag
            // starts when that list is empty.
            XNode[] nodes = getSelectedNodes();

            if(nodes.length > 0) {
               e.startDrag(DragSource.DefaultCopyDrop, new XNodeTransferable(nodes));
            }
         });
   }

   public String convertValueToText(Object value, boolean selected, boolean expanded,
                                    boolean leaf, int row, boolean focus)
   {
      // String.valueOf turns a null name into the text null instead of failing.
      return value instanceof XNode ? String.valueOf(((XNode) value).getName()) :
         super.convertValueToText(value, selected, expanded, leaf, row, focus);
   }

   /**
    * A tree model over a data tree.
    */
   public static class XTreeModel implements TreeModel {
      public XTreeModel(XNode root) {
         this.root = root;
      }

      public Object getRoot() {
         return root;
      }

      public Object getChild(Object parent, int idx) {
         return ((XNode) parent).getChild(idx);
      }

      public int getChildCount(Object parent) {
         // A null parent counts as childless, so a model with a null root treats the root as a
         // leaf and shows nothing.
         return parent == null ? 0 : ((XNode) parent).getChildCount();
      }

      public boolean isLeaf(Object node) {
         return getChildCount(node) == 0;
      }

      public void valueForPathChanged(TreePath path, Object value) {
      }

      public int getIndexOfChild(Object parent, Object child) {
         return ((XNode) parent).getChildIndex((XNode) child);
      }

      public void addTreeModelListener(TreeModelListener l) {
         listeners.add(l);
      }

      public void removeTreeModelListener(TreeModelListener l) {
         listeners.remove(l);
      }

      /**
       * Tell the tree the structure changed.
       */
      public void fireTreeStructureChanged() {
         // The event names only the root, so the tree reloads the structure from the root down.
         // The listeners are copied first so that one of them can remove itself while it is being
         // told.
         TreeModelEvent evt = new TreeModelEvent(this, new Object[] {root});

         for(TreeModelListener l : new ArrayList<>(listeners)) {
            l.treeStructureChanged(evt);
         }
      }

      protected XNode root;
      private final List<TreeModelListener> listeners = new ArrayList<>();
   }

   private boolean selectLeafOnly;
   private boolean showAttribute;
}
