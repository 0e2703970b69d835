/*
 * Lets the user pick a query from a tree whose labels join each repository query's data source
 * name and query name with '^'. The static show method puts the pane in a modal dialog, preselects
 * the given query and waits for OK or Cancel. It returns the selected label after a verified OK,
 * or the original value otherwise. The tree is filled once in the constructor from the repository
 * that XFactory returns, and failures are logged.
 */
package fendato.uql.util.gui;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.widget.STree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

/**
 * QuerySelectionPane provides the facility to select a query. This is used
 * by other panes that require choosing a query.
 */
public class QuerySelectionPane extends JPanel {
   /**
    * Show query selection dialog.
    * @param parent the owner of the tree
    * @param query selected query
    */
   public static String show(Component parent, String query) {
      JDialog win = new JDialog(Common2D.findFrame(parent));
      final QuerySelectionPane pane = new QuerySelectionPane();

      win.setTitle(Catalog.getCatalog().getString("Select a Query"));
      win.getContentPane().setLayout(new BorderLayout(5, 5));
      win.getContentPane().add(pane, BorderLayout.CENTER);
      JPanel cmdpanel = new CommandPanel();

      JButton okbtn = new JButton(Catalog.getCatalog().getString("OK"));
      JButton cancelbtn = new JButton(
         Catalog.getCatalog().getString("Cancel"));

      cmdpanel.add(okbtn);
      cmdpanel.add(cancelbtn);
      win.getContentPane().add(cmdpanel, BorderLayout.SOUTH);

      // OK closes the dialog only when verify accepts the selection; otherwise a message is shown
      // and the dialog stays open.
      okbtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            if(pane.verify()) {
               pane.ok = true;
               win.dispose();
            }
            else {
               GuiTool.showMessageDialog(win, Catalog.getCatalog().getString(
                  "designer.querySelection.invalidSelection"));
            }
         }
      });
      // Cancel clears ok so show hands back the query it was given.
      cancelbtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            pane.ok = false;
            win.dispose();
         }
      });
      pane.setSelectedQuery(query);
      win.setModal(true);
      Tool.show(win);

      // Closing the window without either button leaves ok at its initial false, so the original
      // query is returned.
      return pane.ok ? pane.getSelectedQuery() : query;
   }

   public QuerySelectionPane() {
      super();
      setLayout(new BorderLayout(2, 2));

      JScrollPane jsp = new JScrollPane(qtree);
      jsp.setPreferredSize(new Dimension(280, 280));
      add(jsp, BorderLayout.CENTER);

      // '^' is the separator used in the labels that populateTree and setSelectedQuery build.
      qtree.setSeparator('^');
      qtree.setSorting(1);
      qtree.setInvokesStopCellEditing(true);
      qtree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      qtree.addTreeSelectionListener(selListener);
      try {
         // If the repository cannot be obtained it stays null; later lookups then throw and are
         // caught, so verify rejects any non-null selection.
         this.repository = XFactory.getRepository();
         populateTree();
      }
      catch(Exception e) {
         ReportLog.print(e);
      }
   }

   /**
    * Set selected query name.
    */
   public void setSelectedQuery(String query) {
      try {
         if(query != null) {
            // The data source is needed to rebuild the full label; an unknown query leaves the
            // selection unchanged.
            XQuery xquery = repository.getQuery(query);

            if(xquery != null) {
               XDataSource xds = xquery.getDataSource();
               qtree.setSelected(xds.getName() + '^' + query, true);
            }
         }
      }
      catch (Exception e) {
         ReportLog.print(e);
      }
   }

   /**
    * Get selected query.
    */
   public String getSelectedQuery() {
      // Returns the tree's selected label, which verify looks up as a query name.
      return qtree.getSelectedLabel();
   }

   /**
    * Validate the selection.
    */
   public boolean verify() {
      String query = getSelectedQuery();

      // No selection passes, so OK with nothing selected is accepted.
      if(query == null) {
         return true;
      }

      try {
         XQuery xquery = repository.getQuery(query);

         // A label that does not name a repository query fails.
         if(xquery == null) {
            return false;
         }
      }
      catch(Exception e) {
         ReportLog.print(e);
         return false;
      }

      return true;
   }

   private void populateTree() {
      XQuery xquery = null;
      XDataSource xds = null;
      String name = null;
      String label = null;

      try {
         // Query names are fetched before the tree is cleared, so a remote failure there leaves
         // the old tree in place.
         String[] queries = repository.getQueryNames();
         qtree.removeAll();

         String[] dsinames = repository.getDataSourceNames();

         for(int i = 0; i < dsinames.length; i++) {
            xds = repository.getDataSource(dsinames[i]);

            // Icons are keyed by data source name, the first segment of each query label.
            Image dsiicon = Config.getIcon(xds.getType());

            if(dsiicon != null) {
               qtree.setIcon(xds.getName(), new ImageIcon(dsiicon));
            }
         }

         Image qicon = Config.getQueryIcon();

         for(int i = 0; i < queries.length; i++) {
            // Queries that come back null or have no data source are left out of the tree.
            xquery = repository.getQuery(queries[i], false);

            if(xquery != null && xquery.getDataSource() != null) {
               name = xquery.getName();
               label = xquery.getDataSource().getName() + '^' + name;
               qtree.add(label);
               // Entries are read-only, so the tree cannot rename a label.
               qtree.setEditable(label, false);

               if(qicon != null) {
                  qtree.setIcon(label, new ImageIcon(qicon));
               }
            }
         }
      }
      catch(RemoteException ex) {
         // Only remote errors are caught here; other exceptions reach the constructor's handler.
         ReportLog.print(ex);
      }

      qtree.expandAll();
   }

   TreeSelectionListener selListener = new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent evt) {
      }
   };

   XRepository repository;
   STree qtree = new STree();
   /**
    * Set by the dialog buttons in show; true only after a verified OK.
    */
   boolean ok = false;
}
