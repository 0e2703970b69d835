package fendato.uql.util.gui;

import fendato.uql.XNode;
import fendato.uql.util.HierDataSource;
import fendato.util.Catalog;

import javax.swing.tree.TreeSelectionModel;

/**
 * Request pane is used to switch or modify the request templates in a
 * data source.
 */
public class RequestPane extends TreeSelectPane {
   /**
    * Constructor.
    */
   public RequestPane() {
      super(Catalog.getCatalog().getString("Data source"),
	Catalog.getCatalog().getString("Request"), 24);
      setIcons("/fendato/uql/jdbc/gui/images/database.gif",
		"/fendato/uql/jdbc/gui/images/table.gif");
      tree.getSelectionModel().setSelectionMode(
         TreeSelectionModel.SINGLE_TREE_SELECTION);
   }

   /**
    * Refresh templates from data source.
    */
   public void refresh(HierDataSource ds) {
      // Rebuilds the tree from scratch: the data source name is the root, with one child per
      // request, in source order.
      list = new XNode(ds.getName());

      for(int i = 0; i < ds.getRequestCount(); i++) {
	 list.addChild(new XNode(ds.getRequest(i)));
      }

      setRoot(list);
   }

   /**
    * Set the selected request.
    */
   public void setRequest(String name) {
      // refresh must have run first, because the lookup goes through list.
      removeAllNodes();
      addNode(list.getChild(name));
   }

   /**
    * Earlier picks are cleared before adding, so a new choice replaces the old one rather than
    * accumulating.
    */
   protected void addNodes(XNode[] nodes) {
      removeAllNodes();
      super.addNodes(nodes);
   }

   /**
    * Get the selected request template.
    */
   public String getRequest() {
      XNode[] req = getListNodes();
      // Returns null when nothing is selected. Otherwise it returns the first selected name.
      return req.length > 0 ? req[0].getName() : null;
   }

   XNode list;
}
