/*
 * A seven-tab query editor in which each tab pane edits one part of a working SQL definition,
 * either a rebuilt UniformSQL or a cloned ProcedureSQL. setQuery loads that definition, and setSQL
 * hands it to every pane. Edits reach modifiedListener, and tab switches reach changeListener,
 * which updates the pane being left and populates the one being entered. updateAll pushes pane
 * contents back and stores the definition in the query, and finish and getQuery both go through
 * it. Tab enablement and the finish button are recomputed after most changes from the tables,
 * columns and procedure currently chosen.
 */
package fendato.uql.jdbc.gui;

import fendato.report.ReportLog;
import fendato.uql.XQuery;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.ProcedureSQL;
import fendato.uql.jdbc.SQLDefinition;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.util.gui.QueryWizardPane;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This wizard is used to edit properties of a query.
 */
public class JDBCQueryWizard extends QueryWizardPane implements SubqueryProperty {
   /**
    * Creates a new instance of JDBCQueryWizard.
    */
   public JDBCQueryWizard() throws Exception {
      // Delegates with fieldsFlag set to true, which is passed straight to the JDBCFieldsPane.
      this(true);
   }

   /**
    * Creates a new instance of JDBCQueryWizard.
    */
   public JDBCQueryWizard(boolean fieldsFlag) throws Exception {
      setPreferredSize(new Dimension(860, 500));
      // Built here because it needs the constructor flag; the other panes without factories come
      // from field initializers, which Java runs before this body, so they are already non-null
      // below.
      fieldsPane = new JDBCFieldsPane(fieldsFlag);

      // Row order is tab order, and code elsewhere relies on fixed indices: 0 is the data tab, 1
      // the links tab, 2 the fields tab, and the last row (6) the freeform SQL tab.
      tabList = new Object[][] {
         {QueryTab.LABEL_DATA, dataPane},
         {QueryTab.LABEL_LINKS, tableGraph},
         {QueryTab.LABEL_FIELDS, fieldsPane},
         {QueryTab.LABEL_CONDITIONS, conditionsPane = getConditionPane()},
         {QueryTab.LABEL_SORT, sortPane},
         {QueryTab.LABEL_GROUP, groupPane = getGroupPane()},
         {QueryTab.LABEL_FREEFORMSQL, freeformSQLPane}
      };

      // Each pane gets a tab titled from the catalog, and its "modified" events feed
      // modifiedListener.
      for(int i = 0; i < tabList.length; i++) {
         folder.add((Component) tabList[i][1], catalog.getString(
            (String) tabList[i][0]));

         ((Component) tabList[i][1]).addPropertyChangeListener(
            "modified", modifiedListener);
      }

      folder.addChangeListener(changeListener);

      tableGraph.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            // Deferred to the event queue so that refreshing the graph, the fields and the enabled
            // tabs runs after the current change notification has finished.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  tableGraph.update();
                  fieldsPane.populate();
                  setEnabled();
               }
            });
         }
      });

      // Starts on the data tab; changeListener later treats this value as the tab being left.
      currentIndex = 0;
      setEnabled();
   }

   @Override
   public void setSession(Object session) {
      this.session = session;

      // The cast requires every tab pane to be an SQLPropertyPane.
      for(int i = 0; i < tabList.length; i++) {
         ((SQLPropertyPane) tabList[i][1]).setSession(session);
      }
   }

   /**
    * Factory hook called from the constructor, so an override runs before the subclass's own
    * fields are initialized.
    */
   public JDBCConditionPane getConditionPane() {
      return new JDBCConditionPane();
   }

   public JDBCGroupPane getGroupPane() {
      return new JDBCGroupPane();
   }

   /**
    * Set the query data source to edit.
    */
   public void setQuery(XQuery query) {
      // The cast requires a JDBCQuery. The condition pane gets the query before any SQL is
      // distributed.
      xquery = (JDBCQuery)query;

      conditionsPane.setQuery(query);

      SQLDefinition sqlDefinition = xquery.getSQLDefinition();

      // A procedure is edited on a clone, so the query's own definition is only replaced by
      // updateAll. Any other definition is rebuilt as a UniformSQL.
      if(sqlDefinition instanceof ProcedureSQL) {
         dataPane.setMetaData(query.getDataSource());
         fieldsPane.setMetaData(query.getDataSource());
         sql = (SQLDefinition) ((ProcedureSQL) sqlDefinition).clone();
         dataPane.setProcedure(((ProcedureSQL) sql).getName());
         fieldsPane.setSelection(sql.getSelection());
      }
      else {
         sql = new UniformSQL(sqlDefinition);
      }

      for(int i = 0; i < tabList.length; i++) {
         ((SQLPropertyPane) (tabList[i][1])).setQuery(query);
      }

      // Setting the query on every pane comes first, then setSQL hands the working SQL to them.
      setSQL();

      setEnabled();
   }

   public XQuery getQuery() {
      // The result of updateAll is not checked; if it fails, the query keeps its previous SQL
      // definition.
      updateAll();
      return xquery;
   }

   /**
    * Edit the subquery.
    */
   public void editSubquery(UniformSQL sql) {
      try {
         // The wizard edits a new UniformSQL built from the subquery. Only when its action
         // listener fires is the result read back into the original object fsql. Any exception,
         // including a null wizard, is logged rather than thrown.
         final UniformSQL fsql = sql;
         final JDBCSubqueryWizard subwizard = getSubqueryWizard();
         subwizard.setSession(session);
         subwizard.setQuery(xquery);
         subwizard.setSQL(new UniformSQL(sql));
         subwizard.setTitle(getTitle() + " - " +
            catalog.getString("Sub Query"));
         subwizard.show(Common2D.findFrame(this),
                        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               subwizard.update();
               fsql.read((UniformSQL) subwizard.getSQL());
            }
         });
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
      }
   }

   protected JDBCSubqueryWizard getSubqueryWizard() {
      // Returns null if construction fails, after logging the error.
      JDBCSubqueryWizard jsw = null;
      try {
         jsw = new JDBCSubqueryWizard();
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
      }
      return jsw;
   }

   /**
    * Verify the entries in a pane.
    */
   @Override
   protected boolean verify(int index) {
      return ((SQLPropertyPane) tabList[index][1]).verify();
   }

   /**
    * Deliver an updated SQL to all panes.
    */
   protected void setSQL() {
      // With a non-procedure definition, every pane is populated at once. With a procedure, only
      // the current tab is populated.
      for(int i = 0; i < tabList.length; i++) {
         ((SQLPropertyPane) tabList[i][1]).setSQL(sql);

         if(!isProcedure()) {
            ((SQLPropertyPane) tabList[i][1]).populate();
         }
      }

      if(isProcedure()) {
         populate();
      }

      setEnabled();
   }

   /**
    * Finish editing.
    * @return true if successful or false if cannot be finished.
    */
   @Override
   public boolean finish() {
      // super.finish is reached only when every pane has updated successfully.
      if(!updateAll()) {
         return false;
      }

      super.finish();
      return true;
   }
 
   /**
    * Update all panes.
    * @return true if no error, false if there is an error.
    */
   protected boolean updateAll() {
      boolean ok = true;

      // The current pane is updated with verification first. When the current tab is the data tab
      // or the freeform tab, joins are rebuilt before the other panes are updated.
      if(currentIndex >= 0) {
         ok = update();
      }

      if(!ok) {
         return false;
      }

      if(currentIndex == 0 || currentIndex == tabList.length - 1) {
         autoCreateJoins();
      }

      // only the panes before the current one are updated here
      for(int i = 0; i < tabList.length && i != currentIndex; i++) {
         if(folder.isEnabledAt(i)) {
            if(!((SQLPropertyPane) tabList[i][1]).update()) {
               return false;
            }
         }
      }

      xquery.setSQLDefinition(sql);
      return true;
   }

   /**
    * Set enabled status of components depending on various parameters.
    */
   @Override
   protected void setEnabled() {
      // Finish needs a procedure, at least one selected column, or a freeform SQL edit. Links need
      // tables. Fields need tables or a procedure. Conditions, sort and group need both tables and
      // columns. Freeform SQL only applies to UniformSQL.
      finishB.setEnabled(isProcedure() || isSelectColumns() ||
                         isSQLStringModified());

      folder.setEnabledAt(folder.indexOfComponent(tableGraph),
                          isTableSelected());
      folder.setEnabledAt(folder.indexOfComponent(fieldsPane),
                          isProcedure() || isTableSelected());
      folder.setEnabledAt(folder.indexOfComponent(conditionsPane),
                          isTableSelected() && isSelectColumns());
      folder.setEnabledAt(folder.indexOfComponent(sortPane),
                          isTableSelected() && isSelectColumns());
      folder.setEnabledAt(folder.indexOfComponent(groupPane),
                          isTableSelected() && isSelectColumns());
      folder.setEnabledAt(folder.indexOfComponent(freeformSQLPane),
                          (sql instanceof UniformSQL));

      super.setEnabled();

      folder.removeChangeListener(folderListener);
   }

   /**
    * Deliver an updated SQL to the current pane.
    */
   private void populate() {
      // The "modified" listener is detached while the current pane is repopulated, so events fired
      // by the population are not handled as user edits.
      if(sql == null) {
         return;
      }

      ((Component) tabList[currentIndex][1]).removePropertyChangeListener(
         "modified", modifiedListener);

      if(currentIndex < tabList.length) {
         populate((SQLPropertyPane) tabList[currentIndex][1]);
      }

      ((Component) tabList[currentIndex][1]).addPropertyChangeListener(
         "modified", modifiedListener);
   }

   /**
    * Update the current pane.
    */
   public boolean update(boolean verify) {
      // After a successful table graph update, the data pane is repopulated with its listener
      // detached for the same reason.
      SQLPropertyPane pane = (SQLPropertyPane) tabList[currentIndex][1];
      boolean update = pane.update(verify);

      if(update && pane == tableGraph) {
         dataPane.removePropertyChangeListener("modified", modifiedListener);
         dataPane.populate();
         dataPane.addPropertyChangeListener("modified", modifiedListener);
      }

      return update;
   }

   /**
    * Update the current pane.
    */
   public boolean update() {
      return update(true);
   }

   /**
    * Check if a procedure has been selected to query.
    * @return true if a procedure has been specified, false otherwise.
    */
   private boolean isProcedure() {
      return dataPane.isProcedure();
   }

   /**
    * Check if any columns have been selected.
    * @return true if a column has been selected, otherwise false
    */
   private boolean isSelectColumns() {
      if(sql == null) {
         return false;
      }
      return sql.getSelection().getColumnCount() > 0;
   }
   
   /**
    * Check if any tables have been selected.
    * @return true if table has been selected, otherwise false
    */
   private boolean isTableSelected() {
      // Always false for a procedure definition, which has no table list.
      return (sql instanceof UniformSQL)
         ? ((UniformSQL) sql).getTableCount() > 0 : false;
   }

   /**
    * Set the flag indicates that the SQL String has been modified
    * either by freeform sql window or other means.
    */
   private void setSQLStringModified(boolean isModified) {
      this.sqlStringModified = isModified;
   }

   /**
    * Return true if the SQL String has been modified either by
    * freeform sql window or other means.
    */
   private boolean isSQLStringModified() {
      return sqlStringModified;
   }

   /**
    * Populate a pane.
    */
   private void populate(SQLPropertyPane pane) {
      // The sort and group panes need the field tree from the fields pane before they can
      // populate.
      if(pane == sortPane) {
         sortPane.setDatabaseFields(fieldsPane.getRoot());
      }
      else if(pane == groupPane) {
         groupPane.setDatabaseFields(fieldsPane.getRoot());
      }

      pane.populate();
   }

   /**
    * Auto create joins.
    */
   private void autoCreateJoins() {
      // Clears the data pane's changed flag, then has the table graph build joins automatically
      // from the current tables.
      dataPane.setValueChanged(false);
      tableGraph.setAutoJoin(true);
      populate(tableGraph);
      tableGraph.update();
   }

   /**
    * Listen to pane modification.
    */
   PropertyChangeListener modifiedListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
         // An edit on any tab but the freeform tab discards the freeform-modified state. Edits on
         // the data, links and fields tabs (indices 0 to 2) are applied immediately.
         if(currentIndex < tabList.length - 1) {
            setSQLStringModified(false);
            freeformSQLPane.setValueChanged(false);

            if(currentIndex == 0) {
               tableGraph.setAutoJoin(true);
            }

            if(currentIndex < 3) {
               update();
            }
         }
         else {
            // An edit on the freeform tab marks the SQL string as modified, which alone can enable
            // finish.
            setSQLStringModified(true);
         }

         // The data pane's SQL is adopted when it switches between procedure and non-procedure, or
         // is a different procedure object. For example, choosing a procedure while sql is a
         // UniformSQL makes the types differ, so the procedure definition is redistributed to all
         // panes.
         if((sql instanceof ProcedureSQL) != (dataPane.getSQL() instanceof ProcedureSQL) ||
            (dataPane.getSQL() instanceof ProcedureSQL) && sql != dataPane.getSQL())
         {
            sql = dataPane.getSQL();
            setSQL();
            populate();
         }

         setEnabled();
      }
   };

   /**
    * Listen to folder changes.
    */
   ChangeListener changeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
         // Here currentIndex still names the tab being left; an out-of-range value skips updating
         // it.
         if(currentIndex < 0 || currentIndex >= tabList.length) {
            ;
         }
         else {
            boolean update = ((SQLPropertyPane)
               tabList[currentIndex][1]).update();

            // A failed update on any tab but the freeform SQL tab keeps the user on the current
            // tab; the listener is removed so reselecting does not re-enter this handler.
            if(!update && currentIndex != tabList.length - 1) {
               folder.removeChangeListener(this);
               folder.setSelectedIndex(currentIndex);
               folder.addChangeListener(this);
               return;
            }

            // Leaving the data tab rebuilds joins. Leaving the data or links tab refreshes the
            // fields pane.
            if(currentIndex == 0) {
               autoCreateJoins();
            }

            if(currentIndex <= 1) {
               populate(fieldsPane);
            }

            // Freeform SQL that failed to update leads to a three-way choice. Yes keeps the text,
            // No restores the pane and clears the SQL string, and Cancel or closing the dialog
            // reselects the freeform tab. The listener is detached meanwhile so reselection does
            // not re-enter this handler.
            if(!update && currentIndex == tabList.length - 1) {
               folder.removeChangeListener(this);

               int rc = GuiTool.showConfirmDialog(
                  JDBCQueryWizard.this,
                  catalog.getString("designer.qb.errConfirmMesg0") +
                  catalog.getString("designer.qb.errConfirmMesg1"),
                  catalog.getString("designer.qb.common.errParsingSql"),
                  JOptionPane.YES_NO_CANCEL_OPTION);

               switch(rc) {
               case JOptionPane.YES_OPTION:
                  freeformSQLPane.setValueChanged(false);
                  break;
               case JOptionPane.NO_OPTION:
                  freeformSQLPane.restore();
                  freeformSQLPane.setValueChanged(false);
                  ((UniformSQL) sql).setSQLString(null);
                  break;
               case JOptionPane.CANCEL_OPTION:
               default:
                  folder.setSelectedIndex(currentIndex);
                  break;
               }

               folder.addChangeListener(this);
            }
         }

         setEnabled();

         // currentIndex moves to the newly selected tab only after the old one has been handled; a
         // value of -1 means no tab is selected.
         int index = folder.getSelectedIndex();
         currentIndex = index;

         if(index < 0 || index >= tabList.length) {
            return;
         }

         populate();
      }
   };

   /**
    * Created when the wizard is created, so they exist before the constructor body fills tabList.
    */
   private DataPane dataPane = new DataPane();
   private JDBCTableGraph tableGraph = new JDBCTableGraph();
   private JDBCFieldsPane fieldsPane;
   private JDBCConditionPane conditionsPane;
   private JDBCSortPane sortPane = new JDBCSortPane();
   private JDBCGroupPane groupPane;
   private FreeformSQLPane freeformSQLPane = new FreeformSQLPane();
   private Object[][] tabList;
   /**
    * Index into tabList of the tab last shown; while changeListener runs, this is the tab being
    * left.
    */
   private int currentIndex;
   private Object session;
   private boolean isproc = false;
   private boolean isfreesql = false;
   /**
    * True after an edit on the freeform tab. It is cleared by an edit on any other tab.
    */
   private boolean sqlStringModified = false;
   /**
    * Placeholder until setQuery replaces it with the query being edited.
    */
   private JDBCQuery xquery = new JDBCQuery();
   private Connection conn = null;
   private Catalog catalog = Catalog.getCatalog();
   /**
    * Working definition shared by all panes and written back to the query only by updateAll.
    */
   protected SQLDefinition sql = new UniformSQL();
}
