package fendato.report.internal;

import fendato.report.LibManager;
import fendato.util.Catalog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The tree of the built-in table styles, read from a list of style names, one a line (folders
 * separated by '/'). A null stream gives an empty tree.
 */
public class StyleTreeModel {
   public StyleTreeModel(InputStream in) throws IOException {
      if(in == null) {
         return;
      }

      BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

      for(String line = reader.readLine(); line != null; line = reader.readLine()) {
         if(line.trim().length() > 0) {
            styles.add(line.trim());
         }
      }

      reader.close();
   }

   /**
    * Check if a table style is one of the built-in styles.
    */
   public boolean isBuiltinStyle(String name) {
      return styles.contains(name);
   }

   /**
    * The root of the tree the last populate() made.
    */
   public DefaultMutableTreeNode getRoot() {
      return root;
   }

   /**
    * Make the tree again: the built-in styles in their folders, then the library's styles.
    */
   public void populate() {
      root = new DefaultMutableTreeNode(Catalog.getCatalog().getString("Table Styles"));
      Set<String> names = new TreeSet<>(styles);

      for(Enumeration e = LibManager.getManager().getTableStyles(); e.hasMoreElements();) {
         names.add((String) e.nextElement());
      }

      for(String name : names) {
         DefaultMutableTreeNode parent = root;
         String[] path = name.split("/");

         for(int i = 0; i < path.length - 1; i++) {
            DefaultMutableTreeNode folder = null;

            for(int j = 0; j < parent.getChildCount() && folder == null; j++) {
               DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(j);
               folder = path[i].equals(child.toString()) && child.getAllowsChildren() ?
                  child : null;
            }

            if(folder == null) {
               parent.add(folder = new DefaultMutableTreeNode(path[i]));
            }

            parent = folder;
         }

         parent.add(new DefaultMutableTreeNode(path[path.length - 1], false));
      }
   }

   private final Set<String> styles = new HashSet<>();
   private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
}
