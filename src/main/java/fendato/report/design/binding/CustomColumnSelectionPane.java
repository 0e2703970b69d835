/*
 * Chooses which data view columns are visible, and their order, with a tree-and-list selector.
 * populate syncs the column attribute with the view, puts every field in the tree and the visible
 * ones in the list. update rebuilds the selection with listed fields visible and first, and the
 * rest hidden after them.
 */
package fendato.report.design.binding;

import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.uql.XNode;
import fendato.uql.util.gui.TreeSelectPane;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Vector;

public class CustomColumnSelectionPane extends DataViewAttrPane {
   protected CustomColumnSelectionPane() {
      setLayout(new BorderLayout(0, 0));

      pane.setIcons("/fendato/uql/jdbc/gui/images/table.gif",
                    "/fendato/uql/jdbc/gui/images/column.gif");
      pane.setSelectLeafOnly(true);
      add(pane, BorderLayout.CENTER);
   }

   public String getName() {
      return Catalog.getCatalog().getString("Columns");
   }

   public void setEnabled(boolean flag) {
      pane.setEnabled(flag);
   }

   protected void sync(DataViewAttr ta, DataView view) {
      ta.sync(view);
   }

   public void populate() {
      // Syncing before reading makes the tree reflect the view's current columns.
      sync(getDataViewAttr(), getDataView());

      ColumnSelectionAttr attr = getDataViewAttr().getColumnSelectionAttr();
      XNode root = new XNode(Catalog.getCatalog().getString("View columns"));

      Vector actlist = new Vector();

      for(Enumeration it = attr.getFields(); it.hasMoreElements();) {
         Field field = (Field) it.nextElement();
         XNode node = new FieldNode(field);
         root.addChild(node);

         if(field.isVisible()) {
            // The list gets its own FieldNode for the same Field, separate from the tree node.
            actlist.add(new FieldNode(field));
         }
      }

      XNode all[] = new XNode[actlist.size()];
      actlist.copyInto(all);
      XNode top = new XNode("");
      top.addChild(root);
      pane.setRoot(top);
      pane.setListNodes(all);
   }

   public boolean update() {
      ColumnSelectionAttr attr =
         getDataViewAttr().getColumnSelectionAttr();
      ColumnSelectionAttr nattr = new ColumnSelectionAttr();

      XNode[] nodes = pane.getListNodes();

      // Listed fields become visible in list order. Each list node is cast to FieldNode, so only
      // FieldNode instances may reach the list.
      for(int i = 0; i < nodes.length; i++) {
         Field field = ((FieldNode) nodes[i]).fld;
         field.setVisible(true);
         nattr.addField(field);
      }

      // Unlisted fields follow, hidden, in their previous order. find returns -1 when a field has
      // not yet been added.
      for(int i = 0; i < attr.getFieldCount(); i++) {
         Field field = attr.getField(i);

         if(nattr.find(field) == -1) {
            field.setVisible(false);
            nattr.addField(field);
         }
      }

      nattr.setQueryColumnSelection(attr.getQueryColumnSelection());
      getDataViewAttr().setColumnSelectionAttr(nattr);

      return true;
   }

   private TreeSelectPane pane = new TreeSelectPane(Catalog
     .getCatalog().getString("View Columns"), Catalog.getCatalog()
     .getString("Selected Columns"), 6) {
   };

   /**
    * Node that shows the field's text and carries the Field back to update.
    */
   private static class FieldNode extends XNode {
      public FieldNode(Field field) {
         super(field.toString());
         this.fld = field;
      }

      private Field fld;
   }
}
