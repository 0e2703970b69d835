/*
 * Builds a three-tab wizard (data, fields, condition) that edits a hierarchical query in place.
 * setQuery loads the query's request, node path and selection into the panes. getQuery writes the
 * panes back into that same query object, so setQuery must be called first. dataListener turns the
 * chosen request's output type into the root of the fields and condition trees, and fieldsListener
 * then makes the deepest repeating node that holds the selected fields the condition's node path.
 * The shared prefix field is set whenever the condition pane gets a node path, and both panes use
 * it to shorten full dotted names.
 */
package fendato.uql.util.gui;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.path.PathNode;
import fendato.uql.path.XNodePath;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.DerivedQuery;
import fendato.uql.util.HierDataSource;
import fendato.uql.util.HierQuery;
import fendato.util.Catalog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Wizard dialog for creating hierarchical queries.
 */
public class HierQueryWizard extends QueryWizardPane {
   /**
    * Create a wizard dialog.
    */
   public HierQueryWizard() {
      // create query panes
      folder.add(dataPane, Catalog.getCatalog().getString("Data"));
      folder.add(fieldsPane, Catalog.getCatalog().getString("Fields"));
      folder.add(selectPane, Catalog.getCatalog().getString("Condition"));

      // sync values in panes
      dataPane.addActionListener(dataListener);
      fieldsPane.addActionListener(fieldsListener);

      // Runs while xquery is still null, which counts as not derived, so the finish button depends
      // only on what the data and fields panes list.
      setEnabled();
   }

   /**
    * Set query.
    */
   public void setQuery(XQuery query) {
      xquery = (HierQuery) query;

      // A derived query takes its fields from getSourceType in dataListener, so xds is not set for
      // it.
      if(!(query instanceof DerivedQuery)) {
         xds = (HierDataSource) query.getDataSource();
         dataPane.refresh(xds);
         dataPane.setRequest(xquery.getRequest());
      }

      // initialize
      dataListener.actionPerformed(null);

      // The trees already have their root from dataListener above; setNodePath also sets prefix,
      // which the fields pane's getColumn and getSelectName read.
      if(xquery.getNodePath() != null) {
         if(!selectPane.setNodePath(xquery.getNodePath())) {
            // The condition pane rejected the stored path, so the caller cannot open this query in
            // the wizard.
            throw new UnsupportedOperationException(
               "Condition modified, can not be edited in wizard");
         }
      }

      if(xquery.getSelection() != null) {
         fieldsPane.setSelection(xquery.getSelection());
      }

      setEnabled();
      // Recomputes the condition path from the restored fields; it returns early when the path
      // already matches, so the restored condition is kept.
      fieldsListener.actionPerformed(null);
   }

   /**
    * Get query.
    */
   public XQuery getQuery() {
      // Calling this before setQuery fails on the null xquery.
      xquery.setRequest(dataPane.getRequest());
      // A fields pane with no columns gives a null selection here.
      xquery.setSelection(fieldsPane.createSelection());
      xquery.setNodePath(selectPane.getNodePath());

      return xquery;
   }

   /**
    * Set enabled.
    */
   protected void setEnabled() {
      super.setEnabled();

      boolean derived = xquery instanceof DerivedQuery;

      // Tab 0 is the data pane; it is locked for a derived query, whose source type is fixed.
      folder.setEnabledAt(0, !derived);

      // Finish needs at least one field and, unless the query is derived, a listed request.
      finishB.setEnabled((derived || dataPane.getListNodes().length > 0) &&
         fieldsPane.getListNodes().length > 0);

      int di = folder.getSelectedIndex();

      // If the data tab was selected and has just been disabled, the wizard moves to the fields
      // tab.
      if(di == 0 && !folder.isEnabledAt(di)) {
         folder.setSelectedIndex(1);
      }
   }

   // fields pane that flattens the hierarchy of the source type into
   // its leaf fields
   public class HierFieldsPane extends FieldsPane {
      public HierFieldsPane() {
         // format function is not supported for this type
         super(false);
      }

      /**
       * Walks each node depth first and adds only leaves, so grouping nodes never appear as
       * fields; a table with an employee group holding name and salary adds name and salary.
       */
      protected void addNodes(XNode[] nodes) {
         for(int i = 0; i < nodes.length; i++) {
            if(nodes[i].getChildCount() > 0) {
               for(int j = 0; j < nodes[i].getChildCount(); j++) {
                  XNode[] n = { nodes[i].getChild(j) };
                  addNodes(n);
               }
            }
            else {
               addNode(nodes[i]);
            }
         }

         // hier view does not support format (even if format is supported,
         // still don't need to show the Function Tab to save space)
         super.setEnabled();
      }

      /**
       * Returns a clone renamed to its path from the tree root and set to occur exactly once, so a
       * selected field reads as a single value.
       */
      public XNode getNode(XNode node) {
         XNode copy = (XNode) node.clone();
         ((XTypeNode) copy).setMinOccurs(1);
         ((XTypeNode) copy).setMaxOccurs(1);

         copy.setName(node.getPath(getRoot()));
         return copy;
      }

      protected String getColumn(XNode node) {
         String cell = getRoot().getName() + "." + node.getName();

         // With prefix dept.employee, root dept and node employee.salary, the cell
         // dept.employee.salary becomes salary (the +1 drops the dot); a cell equal to the prefix
         // becomes this.
         if(cell.startsWith(prefix)) {
            if(cell.length() > prefix.length()) {
               cell = cell.substring(prefix.length() + 1);
            }
            else {
               cell = "this";
            }
         }

         return cell;
      }

      /**
       * An empty selection becomes null, so the query carries no selection rather than an empty
       * one.
       */
      public XSelection createSelection() {
         XSelection selection = super.createSelection();

         if(selection.getColumnCount() == 0) {
            selection = null;
         }

         return selection;
      }

      /**
       * Reverses getColumn: salary becomes dept.employee.salary under prefix dept.employee.
       */
      protected String getSelectName(String name) {
         return prefix + "." + name;
      }
   }

   public class SelectPane extends ConditionExpressionEditor {
      public boolean setNodePath(XNodePath nodePath) {
         // Stores the path as the shared prefix before delegating, so both panes resolve names
         // against it.
         prefix = nodePath.getPath(null);
         return super.setNodePath(nodePath);
      }

      protected String getColumn(XNode node) {
         String root = getRoot().getName();
         String cell = root + "." + node.getName();

         // Unlike the fields pane, a cell equal to the prefix keeps its full name here.
         if(cell.startsWith(prefix) && cell.length() > prefix.length()) {
            cell = cell.substring(prefix.length() + 1);
         }

         return cell;
      }

      protected String getSelectName(String name) {
         return prefix + "." + name;
      }

      protected void setEnabled() {
         super.setEnabled();

         XNode node = tree.getSelectedNode();

         // With no selection, or a selection whose parent is not a type node, the add button keeps
         // the state the superclass gave it.
         if(node == null || !(node.getParent() instanceof XTypeNode)) {
            return;
         }

         // ok button enabled when there is a repeatable in the path
         boolean enabled = false;

         // find first repeatable in path
         while(node.getParent() instanceof XTypeNode) {
            XTypeNode pnode = (XTypeNode) node.getParent();

            // An ancestor with maxOccurs above one is a repeating relation a condition can apply
            // to; if all ancestors are single-valued, add stays disabled.
            if(pnode.getMaxOccurs() > 1) {
               enabled = true;
               break;
            }

            node = pnode;
         }

         addB.setEnabled(enabled);
      }
   }

   /**
    * Rebuilds the root of both trees from the first listed request, or from the source type for a
    * derived query.
    */
   ActionListener dataListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         try {
            XNode[] nlist = dataPane.getListNodes();

            boolean derived = xquery instanceof DerivedQuery;

            if(nlist.length > 0 || derived) {
               XTypeNode type = null;

               if(derived) {
                  type = xquery.getSourceType();
               }
               // not using the list node (derived type) here
               else {
                  type = xds.getRequestOutputType(nlist[0].getName());
               }

               // a request of a single value is listed as the one field of a table
               if(type != null && type.getChildCount() == 0) {
                  // A single-value output has no children, so a clone of it is wrapped in a new
                  // table node, giving the panes one field to list.
                  XTypeNode table = new XTypeNode("table");
                  table.addChild((XTypeNode) type.clone());
                  type = table;
               }

               // the stored information can be broken
               if(type != null) {
                  // A null type leaves both trees on their previous root.
                  fieldsPane.setRoot(type);
                  selectPane.setRoot(type);
               }
            }
         }
         catch(Exception ex) {
            // Failures are only logged; setEnabled still runs so the buttons match what the panes
            // now hold.
            ReportLog.print(ex);
         }

         setEnabled();
      }
   };

   /**
    * Points the condition pane at the deepest repeating node holding the selected fields, keeping
    * the existing path where it still matches.
    */
   ActionListener fieldsListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         XNode[] snodes = fieldsPane.getListNodes();

         setEnabled();

         // With no fields selected, the condition path is left as it was.
         if(snodes.length == 0) {
            return;
         }

         // column names are like:
         //    department.employee.salary(avg::employee), fieldsPane.getRoot()
         //    is the last (deepest) nested relation

         // find deepest node
         // ensure that the path matches a node, especially for
         // derived nodes. e.g the path could be Order>Count(Order) instead
         // of Order
         XNode root = fieldsPane.getRoot();
         String snode = snodes[0].getName();
         boolean validPath = false;

         // Pairing the name with itself plus a suffix makes getCommonPrefix drop the last segment:
         // employee.salary and employee.salaryany give employee, tried as dept.employee under a
         // root named dept.
         if(snode.indexOf('.') > 0) {
            // modify the snode name to avoid that getCommonPrefix() returns
            // the entire snode name
            String npath = getCommonPrefix(snode, snode + "any");
            String tname = root.getName() + (npath.length() == 0 ? "" : ".") + npath;

            if(root.getNode(tname) != null) {
               snode = tname;
               validPath = true;
            }
         }

         // Each further field narrows snode to its common dotted prefix with that field; the
         // result is kept only when it names a node under the root.
         for(int i = 1; i < snodes.length; i++) {
            String npath = getCommonPrefix(snode, snodes[i].getName());
            String tname = root.getName() + (npath.length() == 0 ? "" : ".") + npath;

            if(root.getNode(tname) != null) {
               snode = tname;
               validPath = true;
            }
         }

         // If no candidate resolved, the first field's name under the root is used, or just the
         // root's name when that field name has no dot.
         XNode node = root.getNode(validPath ? snode : root.getName() +
            (snode.indexOf(".") > 0 ? "." + snode : ""));

         if(node == null) {
            node = root;
         }

         // set to root (if not found), skip non-relation nodes
         while(node != null && node != root && ((XTypeNode) node).getMaxOccurs() <= 1) {
            node = node.getParent();
         }

         // find node path
         XNode top = fieldsPane.getRoot().getParent();
         // The path is measured from the root's parent, so it includes the root's own name; an
         // equal current path means nothing needs to change.
         String base = node.getPath(top);
         XNodePath nodePath = selectPane.getNodePath();

         if(nodePath == null) {
            nodePath = new XNodePath();
         }
         else if(nodePath.getPath(null).equals(base)) {
            return;
         }

         Vector vec = new Vector();

         // Inserting at the front makes the list read from the root down to the chosen node.
         while(node != top && node != null) {
            vec.insertElementAt(node.getName(), 0);
            node = node.getParent();
         }

         XNodePath newNodePath = new XNodePath();
         int start = 0;

         // find first node in path that does not match
         for(int i = 0; i < nodePath.getPathNodeCount() && i < vec.size(); i++) {
            PathNode pnode = nodePath.getPathNode(i);

            // PathNode objects are reused while names match: an old path dept, employee and a new
            // list dept, project keep the dept entry and add project by name.
            if(!pnode.getName().equals(vec.elementAt(i))) {
               break;
            }

            newNodePath.add(pnode);
         }

         start = newNodePath.getPathNodeCount();

         // add rest
         for(int i = start; i < vec.size(); i++) {
            newNodePath.add((String) vec.elementAt(i));
         }

         // This also resets the shared prefix through SelectPane.setNodePath.
         selectPane.setNodePath(newNodePath);
      }
   };

   /**
    * Returns the longest shared prefix of two dotted paths that ends on a whole segment. If one
    * path equals the other or is its dotted ancestor, the shorter one is returned. Otherwise it
    * backs up to the last dot before the first mismatch, so a.bc and a.bd give a, and ab and ac
    * give an empty string.
    */
   private String getCommonPrefix(String path1, String path2) {
      int end = 0;

      while(end < path1.length() && end < path2.length() &&
         path1.charAt(end) == path2.charAt(end))
      {
         end++;
      }

      if(end == 0) {
         return "";
      }
      else if(end == path1.length() && (end == path2.length() ||
         path2.charAt(end) == '.'))
      {
         return path1;
      }
      else if(end == path2.length() && (end == path1.length() ||
         path1.charAt(end) == '.'))
      {
         return path2;
      }
      else {
         end--;

         while(end > 0 && path1.charAt(end) != '.') {
            end--;
         }

         return path1.substring(0, end);
      }
   }

   /**
    * Set only for non-derived queries in setQuery and read by dataListener.
    */
   HierDataSource xds;
   HierQuery xquery;
   /**
    * Dotted form of the condition's node path, used by both panes to shorten column names; empty
    * until a path is set.
    */
   String prefix = "";

   protected RequestPane dataPane = new RequestPane();
   protected HierFieldsPane fieldsPane = new HierFieldsPane();
   protected SelectPane selectPane = new SelectPane();
}
