package fendato.widget;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of labelled nodes found by paths (labels joined by the tree's separator), each node
 * with user data and an icon; nodes may be dragged (as STreeTransferable) when enabled.
 */
public class STree extends JTree {
   public STree() {
      super(new DefaultTreeModel(null));
      setRoot(new Node(""));
      setRootVisible(false);
      setShowsRootHandles(true);
      setCellRenderer(new CellRenderer());
   }

   /**
    * A node of the tree.
    */
   public class Node implements TreeNode {
      public Node(String label) {
         this(label, null);
      }

      public Node(String label, Object data) {
         this.label = label;
         this.data = data;
      }

      public String getLabel() {
         return label;
      }

      public void setLabel(String label) {
         this.label = label;
      }

      public String getName() {
         return label;
      }

      public Object getUserData() {
         return data;
      }

      public void setUserData(Object data) {
         this.data = data;
      }

      public Icon getIcon() {
         return icon;
      }

      public boolean isEnabled() {
         return enabled;
      }

      public void setEnabled(boolean enabled) {
         this.enabled = enabled;
      }

      public boolean isBold() {
         return bold;
      }

      public void setBold(boolean bold) {
         this.bold = bold;
      }

      public String getToolTipText() {
         return tooltip;
      }

      public void setToolTipText(String tooltip) {
         this.tooltip = tooltip;
      }

      public Node getChild(int idx) {
         return getNode(idx);
      }

      /**
       * Put the nodes below this one in order (1 ascending, -1 descending, 0 as added), by the
       * tree's comparator where it has one, else by their labels.
       */
      public void sort(int sorting) {
         for(int i = 0; i < getNodeCount(); i++) {
            getNode(i).sort(sorting);
         }

         if(sorting != 0) {
            java.util.Collections.sort(children, (a, b) -> sorting * (comparator != null ?
               comparator.compare(a, b) : String.valueOf(((Node) a).getLabel()).compareTo(
               String.valueOf(((Node) b).getLabel()))));
            changed(this);
         }
      }

      public void setIcon(Icon icon) {
         this.icon = icon;
      }

      /**
       * Get the path of the node: the labels from below the root, joined by the separator.
       */
      /**
       * The number of nodes above this one (0 for the root).
       */
      public int getDepth() {
         int depth = 0;

         for(TreeNode p = getParent(); p != null; p = p.getParent()) {
            depth++;
         }

         return depth;
      }

      public String getPath() {
         if(parent == null || parent.parent == null) {
            return parent == null ? "" : label;
         }

         return parent.getPath() + separator + label;
      }

      public TreePath getTreePath() {
         Vector nodes = new Vector();

         for(Node node = this; node != null; node = node.parent) {
            nodes.insertElementAt(node, 0);
         }

         return new TreePath(nodes.toArray());
      }

      public void addNode(Node node) {
         node.parent = this;
         children.addElement(node);
         changed(this);
      }

      public void removeNode(Node node) {
         children.removeElement(node);
         changed(this);
      }

      public void removeAllNodes() {
         children.removeAllElements();
         changed(this);
      }

      public int getNodeCount() {
         return children.size();
      }

      public Node getNode(int idx) {
         return (Node) children.elementAt(idx);
      }

      /**
       * Get the child of a label, or null.
       */
      public Node getNode(String label) {
         for(int i = 0; i < children.size(); i++) {
            if(getNode(i).label.equals(label)) {
               return getNode(i);
            }
         }

         return null;
      }

      /**
       * Find the node of a path below this node.
       * @param create make the missing nodes of the path.
       */
      public Node findNode(String path, boolean create) {
         Node node = this;
         int start = 0;

         while(node != null && start <= path.length()) {
            int end = path.indexOf(separator, start);
            String name = end < 0 ? path.substring(start) : path.substring(start, end);
            Node child = node.getNode(name);

            if(child == null && create) {
               child = new Node(name);
               node.addNode(child);
            }

            node = child;

            if(end < 0) {
               break;
            }

            start = end + 1;
         }

         return node;
      }

      public TreeNode getChildAt(int idx) {
         return getNode(idx);
      }

      public int getChildCount() {
         return children.size();
      }

      public TreeNode getParent() {
         return parent;
      }

      public int getIndex(TreeNode node) {
         return children.indexOf(node);
      }

      public boolean getAllowsChildren() {
         return true;
      }

      public boolean isLeaf() {
         return children.size() == 0;
      }

      public Enumeration children() {
         return Collections.enumeration(children);
      }

      public String toString() {
         return label;
      }

      private String label;
      private Object data;
      private Icon icon;
      private boolean enabled = true, bold;
      private String tooltip;
      private Node parent;
      private Vector children = new Vector();
   }

   /**
    * Shows a node's label and icon.
    */
   public static class CellRenderer extends DefaultTreeCellRenderer {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
         boolean expanded, boolean leaf, int row, boolean hasFocus)
      {
         super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

         if(value instanceof Node) {
            setEnabled(((Node) value).isEnabled());
            setFont(tree.getFont() == null ? null : tree.getFont().deriveFont(
               ((Node) value).isBold() ? java.awt.Font.BOLD : java.awt.Font.PLAIN));
         }

         if(value instanceof Node && ((Node) value).getIcon() != null) {
            setIcon(((Node) value).getIcon());
         }
         else if(value instanceof Node && tree instanceof STree) {
            Icon icon = ((STree) tree).levelIcons.get(((Node) value).getDepth());

            if(icon != null) {
               setIcon(icon);
            }
         }

         return this;
      }
   }

   public Node getRoot() {
      return (Node) getModel().getRoot();
   }

   public void setRoot(Node root) {
      ((DefaultTreeModel) getModel()).setRoot(root);
   }

   /**
    * Remove every node below the root.
    */
   public void removeAll() {
      if(getModel() instanceof DefaultTreeModel && getModel().getRoot() instanceof Node) {
         getRoot().removeAllNodes();
      }
   }

   /**
    * Find a node by its path from the root, or null.
    */
   public Node findNode(String path) {
      return getRoot().findNode(path, false);
   }

   public char getSeparator() {
      return separator;
   }

   public void setSeparator(char separator) {
      this.separator = separator;
   }

   /**
    * Let only leaves be selected.
    */
   public void setSelectLeafOnly(boolean leafOnly) {
      if(leafOnly && !this.leafOnly) {
         addTreeSelectionListener(e -> {
            TreePath[] paths = getSelectionPaths();

            for(int i = 0; paths != null && i < paths.length; i++) {
               if(this.leafOnly && !getModel().isLeaf(paths[i].getLastPathComponent())) {
                  removeSelectionPath(paths[i]);
               }
            }
         });
      }

      this.leafOnly = leafOnly;
   }

   public void setMultiSelect(boolean multi) {
      getSelectionModel().setSelectionMode(multi ?
         TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION :
         TreeSelectionModel.SINGLE_TREE_SELECTION);
   }

   public Node getSelectedNode() {
      TreePath path = getSelectionPath();
      return path == null || !(path.getLastPathComponent() instanceof Node) ? null :
         (Node) path.getLastPathComponent();
   }

   public Node[] getSelectedNodes() {
      TreePath[] paths = getSelectionPaths();
      Vector nodes = new Vector();

      for(int i = 0; paths != null && i < paths.length; i++) {
         if(paths[i].getLastPathComponent() instanceof Node) {
            nodes.addElement(paths[i].getLastPathComponent());
         }
      }

      return (Node[]) nodes.toArray(new Node[nodes.size()]);
   }

   public void setSelectedNode(Node node) {
      setSelectionPath(node == null ? null : node.getTreePath());
   }

   public void expandAll() {
      for(int i = 0; i < getRowCount(); i++) {
         expandRow(i);
      }
   }

   /**
    * Expand the nodes down to a depth below the root.
    */
   public void expand(int level) {
      for(int i = 0; i < getRowCount(); i++) {
         TreePath path = getPathForRow(i);

         if(path.getPathCount() - 1 < level) {
            expandRow(i);
         }
      }
   }

   /**
    * Collapse a node and the nodes below it.
    */
   public void collapse(JTree tree, Node node) {
      for(int i = 0; i < node.getNodeCount(); i++) {
         collapse(tree, node.getNode(i));
      }

      if((node != getRoot() || isRootVisible()) && !forced.contains(node.getPath())) {
         tree.collapsePath(node.getTreePath());
      }
   }

   /**
    * Let the selected nodes be dragged.
    */
   public void enableDnD() {
      DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,
         DnDConstants.ACTION_COPY_OR_MOVE, (DragGestureEvent e) -> {
            Node[] nodes = getSelectedNodes();

            if(nodes.length > 0) {
               e.startDrag(DragSource.DefaultCopyDrop, new STreeTransferable(java.util.Arrays.asList(nodes)));
            }
         });
   }

   /**
    * Let nodes be dragged with a listener of the drag and take drops with another.
    */
   public void enableDnD(DragGestureListener drag, DropTargetListener drop) {
      DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,
         DnDConstants.ACTION_COPY_OR_MOVE, drag);
      addDropListener(drop);
   }

   /**
    * Collapse the node of a path, unless it is kept expanded.
    */
   public void collapseAll() {
      collapse(this, getRoot());
   }

   /**
    * Expand the node of a path.
    */
   public void expand(String path) {
      Node node = findNode(path);

      if(node != null) {
         expandPath(node.getTreePath());
      }
   }

   /**
    * Remove the node of a path from the tree.
    */
   public void remove(String path) {
      Node node = path == null ? null : findNode(path);

      if(node != null && node.getParent() instanceof Node) {
         ((Node) node.getParent()).removeNode(node);
      }
   }

   public void collapse(String path) {
      Node node = findNode(path);

      if(node != null && !forced.contains(path)) {
         collapsePath(node.getTreePath());
      }
   }

   /**
    * Keep the node of a path expanded (collapse leaves it open).
    */
   public void setForceExpanded(String path, boolean forced) {
      if(forced) {
         this.forced.add(path);
         Node node = findNode(path);

         if(node != null) {
            expandPath(node.getTreePath());
         }
      }
      else {
         this.forced.remove(path);
      }
   }

   public String getToolTipText(java.awt.event.MouseEvent e) {
      TreePath path = getPathForLocation(e.getX(), e.getY());
      Object node = path == null ? null : path.getLastPathComponent();
      return node instanceof Node ? ((Node) node).getToolTipText() : null;
   }

   /**
    * Set the order of nodes, used by sort.
    */
   public void setComparator(java.util.Comparator comparator) {
      this.comparator = comparator;
   }

   public int getSorting() {
      return sorting;
   }

   /**
    * Take drops on the tree.
    */
   public void addDropListener(DropTargetListener listener) {
      new DropTarget(this, listener);
   }

   /**
    * Add the nodes of a path from the root that are not there yet.
    */
   public Node add(String path) {
      Node node = getRoot().findNode(path, true);

      if(sorting != 0) {
         for(Node p = node.parent; p != null; p = p.parent) {
            sort(p);
         }
      }

      return node;
   }

   /**
    * Set whether the node of a path may be renamed in place.
    */
   public void setEditable(String path, boolean editable) {
      if(editable) {
         fixed.remove(path);
      }
      else {
         fixed.add(path);
      }
   }

   public boolean isPathEditable(TreePath path) {
      Object node = path.getLastPathComponent();
      return super.isPathEditable(path) &&
         !(node instanceof Node && fixed.contains(((Node) node).getPath()));
   }

   /**
    * Set the icon of the node of a path.
    */
   public void setIcon(String path, Icon icon) {
      Node node = findNode(path);

      if(node != null) {
         node.setIcon(icon);
      }
   }

   /**
    * Select or unselect the node of a path.
    */
   public void setSelected(String path, boolean selected) {
      Node node = findNode(path);

      if(node != null && selected) {
         addSelectionPath(node.getTreePath());
      }
      else if(node != null) {
         removeSelectionPath(node.getTreePath());
      }
   }

   /**
    * Set the icon of the nodes at a depth (1 for the root's children) that have none of their
    * own.
    */
   public void setIcon(Icon icon, int level) {
      levelIcons.put(level, icon);
      repaint();
   }

   /**
    * Get the label of the selected node, null if none.
    */
   public String getSelectedLabel() {
      Node node = getSelectedNode();
      return node == null ? null : node.getLabel();
   }

   /**
    * Get the path of the selected node, null if none.
    */
   public String getSelectedPath() {
      Node node = getSelectedNode();
      return node == null ? null : node.getPath();
   }

   /**
    * Keep the nodes in order of their labels: 1 ascending, -1 descending,
    * 0 as added.
    */
   public void setSorting(int sorting) {
      this.sorting = sorting;
   }

   private void sort(Node node) {
      if(node == null) {
         return;
      }

      java.util.Collections.sort(node.children, (a, b) -> sorting *
         String.valueOf(((Node) a).getLabel()).compareTo(String.valueOf(((Node) b).getLabel())));
      changed(node);
   }

   private void changed(Node node) {
      if(getModel() instanceof DefaultTreeModel) {
         ((DefaultTreeModel) getModel()).nodeStructureChanged(node);
      }
   }

   private final java.util.Map<Integer, Icon> levelIcons = new java.util.HashMap<>();
   private char separator = '/';
   private boolean leafOnly;
   private int sorting;
   private java.util.Set fixed = new java.util.HashSet();
   private java.util.Set forced = new java.util.HashSet();
   private java.util.Comparator comparator;
}
