package fendato.report.design;

import fendato.report.ReportElement;
import fendato.util.Catalog;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of a design pane's report as it is laid out: the pane (the report) at the root, its
 * pages under it and the elements each page shows under the page.
 */
public class ReportTreeModel implements TreeModel {
   /**
    * @param pane the design pane.
    * @param tree the tree that shows the model.
    */
   public ReportTreeModel(DesignPane pane, JTree tree) {
      this.pane = pane;
   }

   /**
    * A renderer for report trees: the report, its pages by number, its elements by ID (else type),
    * and other nodes by their (catalog) text.
    */
   public static TreeCellRenderer createRenderer() {
      return new DefaultTreeCellRenderer() {
         public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean exp, boolean leaf, int row, boolean focus)
         {
            String text = value instanceof DesignPane ? Catalog.getString("Report") :
               value instanceof DesignPane.DesignPage ?
               Catalog.getString("Page") + " " + (((DesignPane.DesignPage) value).getIndex() + 1) :
               value instanceof ReportElement ? (((ReportElement) value).getID() != null ?
               ((ReportElement) value).getID() : ((ReportElement) value).getType()) :
               value == null ? "" : Catalog.getString(value.toString());

            return super.getTreeCellRendererComponent(tree, text, sel, exp, leaf, row, focus);
         }
      };
   }

   public Object getRoot() {
      return pane;
   }

   public Object getChild(Object parent, int index) {
      return parent == pane ? pane.getPage(index) :
         ((DesignPane.DesignPage) parent).getElement(index);
   }

   public int getChildCount(Object parent) {
      return parent == pane ? pane.getPageCount() :
         parent instanceof DesignPane.DesignPage ?
         ((DesignPane.DesignPage) parent).getElementCount() : 0;
   }

   public boolean isLeaf(Object node) {
      return node instanceof ReportElement;
   }

   public int getIndexOfChild(Object parent, Object child) {
      for(int i = 0; i < getChildCount(parent); i++) {
         if(getChild(parent, i) == child) {
            return i;
         }
      }

      return -1;
   }

   public void valueForPathChanged(TreePath path, Object value) {
   }

   public void addTreeModelListener(TreeModelListener listener) {
   }

   public void removeTreeModelListener(TreeModelListener listener) {
   }

   private final DesignPane pane;
}
