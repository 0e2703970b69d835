/*
 * Shows filter-pane data in a tree with readable labels. The renderer lets the base renderer build
 * the label, then replaces its text for field, column and entity nodes; any other node keeps the
 * base text.
 */
package fendato.report.design.binding;

import fendato.util.Catalog;
import fendato.widget.STree;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;

/**
 * Binding tree.
 *
 */
public class BindingTree extends STree {
   /**
    * Create a binding tree.
    */
   public BindingTree() {
      super();
      setCellRenderer(new LocalCellRenderer());
   }

   // cell renderer, change attribute or filed node to view
   class LocalCellRenderer extends STree.CellRenderer {
      public Component getTreeCellRendererComponent(JTree tree, Object value,
         boolean sel, boolean expanded, boolean leaf, int row,
         boolean hasFocus)
      {
         Object data = ((Node) value).getUserData();
         JLabel lbl =
            (JLabel) super.getTreeCellRendererComponent(tree, value, sel, 
            expanded, leaf, row, hasFocus);

         // Column nodes show the view of their field. Entity names are looked up in the report
         // catalog, so the label shows the localized text for that name.
         if(data instanceof FilterPane.FieldNode) {
            lbl.setText(((FilterPane.FieldNode) data).getView());
         }
         else if(data instanceof FilterPane.ColumnNode) {
            lbl.setText(((FilterPane.ColumnNode) data).getField().toView());
         }
         else if(data instanceof FilterPane.EntityNode) {
            String name = ((FilterPane.EntityNode) data).getName();
            lbl.setText(Catalog.getCatalog(
               null, Catalog.REPORT).getString(name));
         }

         return lbl;
      }
   }
}
