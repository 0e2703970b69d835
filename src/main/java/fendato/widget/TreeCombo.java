package fendato.widget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeModel;

/**
 * A combo box that drops down a tree: picking a node (a leaf only, if so set) shows the node
 * in the text field and tells the action listeners.
 */
public class TreeCombo extends ComboBase implements java.awt.ItemSelectable {
   public TreeCombo() {
      text.setEditable(false);
      tree.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            STree.Node node = tree.getSelectedNode();

            if(node != null && (!leafOnly || node.isLeaf())) {
               select(node);
               popdown();
            }
         }
      });
   }

   protected JPanel createMenu() {
      JPanel pane = new JPanel(new BorderLayout());
      JScrollPane scroll = new JScrollPane(tree);
      scroll.setPreferredSize(new Dimension(200, 200));
      pane.add(scroll, BorderLayout.CENTER);
      return pane;
   }

   /**
    * Get the text shown for a node: its path.
    */
   protected String itemToString(STree.Node node) {
      return node.getPath();
   }

   public STree getTree() {
      return tree;
   }

   public STree.Node getRoot() {
      return tree.getRoot();
   }

   public void removeAll() {
      tree.removeAll();
      selected = null;
      text.setText("");
   }

   public STree.Node findNode(String path, boolean create) {
      return tree.getRoot().findNode(path, create);
   }

   public void setSeparator(char separator) {
      tree.setSeparator(separator);
   }

   /**
    * Show the nodes of another tree's model (its nodes are STree nodes).
    */
   public void setTreeModel(TreeModel model) {
      tree.setModel(model);
      selected = null;
      text.setText("");
   }

   /**
    * Paths are the selection key of this combo; kept for the callers that ask for it.
    */
   public void setUsePath(boolean usePath) {
      this.usePath = usePath;
   }

   public STree.Node getSelectedNode() {
      return selected;
   }

   public Object[] getSelectedObjects() {
      return selected == null ? null : new Object[] {selected};
   }

   public void addItemListener(ItemListener listener) {
      itemListeners.add(listener);
   }

   public void removeItemListener(ItemListener listener) {
      itemListeners.remove(listener);
   }

   public void setSelectLeafOnly(boolean leafOnly) {
      this.leafOnly = leafOnly;
   }

   /**
    * Select the node of a path.
    * @param notify tell the action listeners.
    */
   public void setSelected(String path, boolean notify) {
      STree.Node node = findNode(path, false);

      if(node != null) {
         tree.setSelectedNode(node);
         selected = node;
         text.setText(itemToString(node));

         if(notify) {
            eventMgr.postEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, path));
            ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
               node, ItemEvent.SELECTED);

            for(ItemListener listener : new java.util.ArrayList<>(itemListeners)) {
               listener.itemStateChanged(ie);
            }
         }
      }
   }

   /**
    * Get the path of the selected node, or null.
    */
   public String getSelectedPath() {
      return selected == null ? null : selected.getPath();
   }

   public void clearSelection() {
      tree.clearSelection();
      selected = null;
      text.setText("");
   }

   public void setMultiSelect(boolean multi) {
      tree.setMultiSelect(multi);
   }

   /**
    * Add the node of a path, with the nodes above it, or get it if there.
    */
   public STree.Node add(String path) {
      return findNode(path, true);
   }

   public void setIcon(String path, javax.swing.Icon icon) {
      findNode(path, true).setIcon(icon);
   }

   public void expandAll() {
      tree.expandAll();
   }

   public void collapseAll() {
      tree.collapse(tree, tree.getRoot());
   }

   private void select(STree.Node node) {
      setSelected(node.getPath(), true);
   }

   private STree tree = new STree();
   private boolean leafOnly;
   private STree.Node selected;
   private boolean usePath = true;
   private java.util.List<ItemListener> itemListeners = new java.util.ArrayList<>();
}
