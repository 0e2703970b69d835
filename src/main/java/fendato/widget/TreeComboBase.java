package fendato.widget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A combo box whose drop down is a tree: the text shows the chosen item, which is picked from
 * the tree or, when editable, typed.
 */
public class TreeComboBase extends ComboBase {
   public TreeComboBase() {
      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
   }

   protected JPanel createMenu() {
      JPanel pane = new JPanel(new BorderLayout());
      JScrollPane scroll = new JScrollPane(tree);
      scroll.setPreferredSize(new Dimension(Math.max(getWidth(), 200), 200));
      pane.add(scroll, BorderLayout.CENTER);
      return pane;
   }

   public JTree getTree() {
      return tree;
   }

   public TreeModel getTreeModel() {
      return tree.getModel();
   }

   public void setTreeModel(TreeModel model) {
      tree.setModel(model);
   }

   /**
    * Let the text be typed as well as picked.
    */
   public void setEditable(boolean editable) {
      text.setEditable(editable);
   }

   public void setMultiSelect(boolean multi) {
      tree.getSelectionModel().setSelectionMode(multi ?
         TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION :
         TreeSelectionModel.SINGLE_TREE_SELECTION);
   }

   /**
    * The item of the selected tree node, or null.
    */
   public Object getSelectedObject() {
      TreePath path = tree.getSelectionPath();
      return path == null ? null : path.getLastPathComponent();
   }

   public void clearSelection() {
      tree.clearSelection();
   }

   /**
    * Empty the tree.
    */
   public void removeAll() {
      if(tree != null) {
         tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
      }
   }

   private JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
}
