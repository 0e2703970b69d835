/*
 * Shows a read-only tree for picking a query by name. Local queries passed in as an enumeration go
 * under the catalog's Local Query label, and repository queries go under their data source name,
 * each label joined with '^'. Entries whose name equals the given query name are selected while
 * the tree is filled. getSelectedQuery strips the group part back off.
 */
package fendato.uql.util.gui;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import fendato.widget.STree;

import java.awt.BorderLayout;
import java.awt.Image;
import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeSelectionModel;

/**
 * QueryTreePane displays a tree of queries in repository.
 */
public class QueryTreePane extends JPanel {
   /**
    * Create a query tree pane.
    * @param repository the specified repository
    * @param qname selected query name
    * @param lqueries local queries associated to this table
    */
   public QueryTreePane(XRepository repository, String qname,
			                Enumeration lqueries) {
      this.repository = repository;
      this.qname = qname;
      this.lqueries = lqueries;

      setLayout(new BorderLayout());
      add(new JScrollPane(qtree), BorderLayout.CENTER);
      qtree.setSeparator('^');
      qtree.setSorting(1);
      qtree.setInvokesStopCellEditing(true);
      qtree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

      populateTree();
   }

   /**
    * Called only from the constructor, after the repository, name and local queries are stored.
    */
   private void populateTree() {
      XQuery xquery = null;
      XDataSource xds = null;
      String name = null;
      String label = null;

      try {
         String[] queries = repository.getQueryNames();
         qtree.removeAll();

         String[] dsinames = repository.getDataSourceNames();

         for(int i = 0; i < dsinames.length; i++) {
            xds = repository.getDataSource(dsinames[i]);

            Image dsiicon = Config.getIcon(xds.getType());

            if(dsiicon != null) {
               qtree.setIcon(xds.getName(), new ImageIcon(dsiicon));
            }
         }

         Image qicon = Config.getQueryIcon();

         // The enumeration is used up here, so its local queries are read only on this first fill.
         while(lqueries != null && lqueries.hasMoreElements()) {
            name = (String) lqueries.nextElement();
            label = Catalog.getCatalog().getString("Local Query") + '^' + name;

            qtree.add(label);
            qtree.setEditable(label, false);

		      // Matching uses the plain name, in whichever group the query appears.
		      if(qname != null && qname.equals(name)) {
			      qtree.setSelected(label, true);
		      }

            if(qicon != null) {
               qtree.setIcon(label, new ImageIcon(qicon));
            }
         }

         for(int i = 0; i < queries.length; i++) {
            // Unlike local entries, these are looked up in the repository and skipped when null or
            // without a data source.
            xquery = repository.getQuery(queries[i]);

            if(xquery != null && xquery.getDataSource() != null) {
               name = xquery.getName();
               label = xquery.getDataSource().getName() + '^' + name;
               qtree.add(label);
               qtree.setEditable(label, false);

		         if(qname != null && qname.equals(xquery.getName())) {
			         qtree.setSelected(label, true);
		         }

               if(qicon != null) {
                  qtree.setIcon(label, new ImageIcon(qicon));
               }
            }
         }
      }
      catch(RemoteException ex) {
         ReportLog.print(ex);
      }

      qtree.expandAll();
      // After everything is expanded, the selected entry is scrolled into view.
      qtree.scrollPathToVisible(qtree.getSelectionPath());
   }

   /**
    * Get selected query.
    */
   public String getSelectedQuery() {
      String label = qtree.getSelectedPath();
      String name = null;

      if(label != null) {
         int idx = label.indexOf('^');

         // Keeps the text after the first '^', so Local Query^orders gives orders; a path with no
         // '^' after its first character gives null.
         if(idx > 0) {
            name = label.substring(idx + 1);
         }
      }

      return name;
   }

   /**
    * Check whether the tree has a selection.
    */
   public boolean isEmpty() {
      // True when nothing is selected, whether or not the tree has entries.
      return qtree.getSelectedPath() == null;
   }

   /**
    * Clear the tree selection.
    */
   public void clear() {
      qtree.clearSelection();
   }

   protected XRepository repository;
   protected String qname;
   protected Enumeration lqueries;
   protected STree qtree = new STree();
}
