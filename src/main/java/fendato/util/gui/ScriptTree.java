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

   /**
    * Empty the tree.
    */
   public void clear() {
      clearAll();
      resetModel();
   }

   /**
    * Set the texts replaced in the values of the items, pairs of {text, replacement} (e.g. the
    * brackets of an index in another script language), or null.
    */
   public void setReplacement(String[][] repl) {
      this.repl = repl;
   }

   /**
    * Add the lines of tree resources (those found) and build the tree.
    */
   public void load(String[] resources) {
      for(String resource : resources) {
         java.io.InputStream in = getClass().getResourceAsStream(resource);

         if(in != null) {
            try(java.io.BufferedReader reader = new java.io.BufferedReader(
               new java.io.InputStreamReader(in, "UTF-8")))
            {
               reader.lines().forEach(lines::add);
            }
            catch(java.io.IOException ex) {
               ex.printStackTrace();
            }
         }
      }

      resetModel();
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
            String value = parts.length > 1 ? parts[1] : parts[0].trim().split(" ")[0];

            for(int i = 0; repl != null && i < repl.length; i++) {
               value = value.replace(repl[i][0], repl[i][1]);
            }

            heading.add(new DefaultMutableTreeNode(new Item(parts[0].trim(), value)));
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
   private String[][] repl;
}
