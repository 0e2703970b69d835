package fendato.util.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree of what a script may use, made of lines: a line is a heading, or (starting with a tab)
 * an item under the last heading, "\tlabel\tvalue"; selecting an item gives its value (else its
 * label) to insert in the script.
 */
public class ScriptTree extends JTree {
   public ScriptTree(String title) {
      super(new DefaultTreeModel(new DefaultMutableTreeNode(title)));
   }

   public void clearAll() {
      lines.clear();
   }

   public void addLine(String line) {
      lines.add(line);
   }

   /**
    * Build the tree from the lines added.
    */
   public void resetModel() {
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
      DefaultMutableTreeNode heading = root;
      root.removeAllChildren();

      for(String line : lines) {
         if(line.startsWith("\t")) {
            String[] parts = line.substring(1).split("\t", 2);
            heading.add(new DefaultMutableTreeNode(new Item(parts[0].trim(),
               parts.length > 1 ? parts[1] : parts[0].trim().split(" ")[0])));
         }
         else {
            heading = new DefaultMutableTreeNode(line);
            root.add(heading);
         }
      }

      ((DefaultTreeModel) getModel()).reload();
   }

   /**
    * Set the icons of the headings and of the items.
    */
   public void setIcons(String heading, String item) {
      DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
      renderer.setOpenIcon(new ImageIcon(getClass().getResource(heading)));
      renderer.setClosedIcon(renderer.getOpenIcon());
      renderer.setLeafIcon(new ImageIcon(getClass().getResource(item)));
      setCellRenderer(renderer);
   }

   /**
    * The value of the selected item, or null where no item is selected.
    */
   public String getSelectedValue() {
      Object node = getLastSelectedPathComponent();
      Object obj = node == null ? null : ((DefaultMutableTreeNode) node).getUserObject();
      return obj instanceof Item ? ((Item) obj).value : null;
   }

   private static class Item {
      Item(String label, String value) {
         this.label = label;
         this.value = value;
      }

      public String toString() {
         return label;
      }

      private String label, value;
   }

   private List<String> lines = new ArrayList<>();
}
