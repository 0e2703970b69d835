/*
 * Edits one UniformSQL through five sub-tabs for table links, fields, conditions, sort and
 * grouping, each an SQLPropertyPane holding the same SQL, query and session. Switching tabs first
 * writes the SQL from the pane being left and refuses the switch if that fails, then populates the
 * pane being shown. Before being populated, the sort and grouping panes receive the field tree
 * from the fields pane. Pane edits reported through a "modified" property set a sticky changed
 * flag; those edits and link graph changes re-evaluate which tabs are enabled. populate and update
 * return early until setSQL supplies a non-null definition.
 */
package fendato.uql.jdbc.gui;

import fendato.uql.XQuery;
import fendato.uql.builder.XBuildRuntime;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.util.Catalog;

import java.awt.Component;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * QueryTab is used to define sql for a JDBC query.
 */
class QueryTab extends JTabbedPane {
   /**
    * These labels are already localized, and the constructor passes them through the catalog
    * again, so callers of setSelectedTab must use the same double lookup, as QueriesTab does with
    * LABEL_LINKS.
    */
   public static String LABEL_DATA = Catalog.getCatalog().getString("Data");
   public static String LABEL_LINKS = Catalog.getCatalog().getString("Links");
   public static String LABEL_FIELDS = Catalog.getCatalog().getString("Fields");
   public static String LABEL_SORT = Catalog.getCatalog().getString("Sort");
   public static String LABEL_GROUP = Catalog.getCatalog().getString("Grouping");
   public static String LABEL_FREEFORMSQL = Catalog.getCatalog().getString("SQL String");
   public static String LABEL_CONDITIONS = Catalog.getCatalog().getString("Conditions");

   /**
    * Constructor.
    */
   public QueryTab() {
      super();

      Catalog cat = Catalog.getCatalog();

      // Each row pairs a tab label with its pane; row order is the tab index used by currentIndex,
      // verify and update, and index 0 must stay the link graph.
      tabList = new Object[][] {
         {cat.getString(LABEL_LINKS), tableGraph},
         {cat.getString(LABEL_FIELDS), fieldsPane},
         {cat.getString(LABEL_CONDITIONS), conditionsPane},
         {cat.getString(LABEL_SORT), sortPane},
         {cat.getString(LABEL_GROUP), groupPane}
      };
      // Stays null until setSQL, so populate does nothing and update reports success.
      sql = null;
      currentIndex = 0;
      changed = false;
      xquery = new JDBCQuery();

      for(int i = 0; i < tabList.length; i++) {
         // Each pane's "modified" property feeds sqlChangeListener.
         add((String) tabList[i][0], (Component) tabList[i][1]);
         ((Component) tabList[i][1]).addPropertyChangeListener("modified",
                                                               sqlChangeListener);
      }

      addChangeListener(changeListener);

      tableGraph.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            // Runs after the current event is processed, then rebuilds the SQL from the graph,
            // refreshes the field list and recomputes tab enabling.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  tableGraph.update();
                  fieldsPane.populate();
                  setEnabled();
               }
            });
         }
      });
   }

   /**
    * Set the JDBCQuery to edit.
    */
   public void setQuery(XQuery query) {
      this.xquery = (JDBCQuery) query;

      for(int i = 0; i < tabList.length; i++) {
         ((SQLPropertyPane) tabList[i][1]).setQuery(this.xquery);
      }
   }

   /**
    * Set UniformSQL definition to edit.
    */
   void setSQL(UniformSQL definition) {
      this.sql = definition;

      // A null definition is stored, but the panes keep their previous SQL.
      if(definition == null) {
         return;
      }

      for(int i = 0; i < tabList.length; i++) {
         ((SQLPropertyPane) tabList[i][1]).setSQL(this.sql);
      }

      // The graph is selected with the listener detached and currentIndex at -1, so no pane is
      // written back from the old definition; the index is then resynced.
      removeChangeListener(changeListener);
      currentIndex = -1;
      setSelectedComponent(tableGraph);
      currentIndex = getSelectedIndex();
      addChangeListener(changeListener);

      XBuildRuntime.getRuntime().setStatus(graph_msg);
   }

   /**
    * Get the definition.
    */
   public UniformSQL getSQL() {
      return this.sql;
   }

   /**
    * Get the definition.
    */
   public UniformSQL getDefinition() {
      return this.sql;
   }

   /**
    * Populate the property UI with the definition.
    */
   public void populate() {
      if(sql == null) {
         return;
      }

      // keep the SQL string if populating the panes changes it
      String sqlstr = sql.hasSQLString() ? sql.getSQLString() : null;

      for(int i = 0; i < tabList.length; i++) {
         populate((SQLPropertyPane) tabList[i][1]);
      }

      String newSqlstr = sql.getSQLString();

      // Puts the saved text back if populating cleared or replaced it; a query that had no string
      // before keeps whatever populating left.
      if(sqlstr != null &&
         (newSqlstr == null || !sqlstr.equals(newSqlstr))) {
         sql.setSQLString(sqlstr);
      }

      setEnabled();
   }

   /**
    * Verify whether the definitions are valid.
    * @param showMessage show message when an exception is thrown.
    */
   public boolean verify(boolean showMessage) {
      // Only the pane on screen is verified.
      return ((SQLPropertyPane) tabList[currentIndex][1]).verify(showMessage);
   }

   /**
    * Verify whether the definitions are valid.
    */
   public boolean verify() {
      return verify(true);
   }

   /**
    * Update the definition with the property UI.
    */
   public boolean update() {
      return update(true);
   }

   /**
    * Update the definition with the property UI.
    * @param showMessage show message when an exception is thrown.
    */
   public boolean update(boolean showMessage) {
      if(sql == null) {
         return true;
      }

      int wrongIndex = -1;

      // Only the pane on screen is written back; on failure it is reselected and false is
      // returned, so the caller can keep the user there.
      if(((SQLPropertyPane) tabList[currentIndex][1]).update(showMessage) ==
         false) {
         wrongIndex = currentIndex;
      }

      if(wrongIndex >= 0) {
         setSelectedIndex(wrongIndex);
         return false;
      }

      return true;
   }

   /**
    * Set the selected tab.
    * @return the index of the selected tab.
    */
   public int setSelectedTab(String name) {
      for(int i = 0; i < tabList.length; i++) {
         // Compares against the stored labels; returns -1 and leaves the selection alone when none
         // match.
         if(tabList[i][0].equals(name)) {
            setSelectedIndex(i);
            return i;
         }
      }

      return -1;
   }

   public XQuery getQuery() {
      return xquery;
   }

   /**
    * Set the session.
    */
   public void setSession(Object session) {
      this.session = session;

      for(int i = 0; i < tabList.length; i++) {
         ((SQLPropertyPane) tabList[i][1]).setSession(session);
      }
   }

   /**
    * Get the session.
    */
   public Object getSession() {
      return this.session;
   }

   public boolean isValueChanged() {
      // Once any pane reports a change, the flag stays true until setValueChanged(false).
      if(changed) {
         return true;
      }

      for(int i = 0; i < tabList.length; i++) {
         if(((SQLPropertyPane) tabList[i][1]).isValueChanged()) {
            changed = true;
            return true;
         }
      }

      return false;
   }

   public void setValueChanged(boolean b) {
      changed = b;

      for(int i = 0; i < tabList.length; i++) {
         ((SQLPropertyPane) tabList[i][1]).setValueChanged(b);
      }
   }

   public void setAutoJoin(boolean join) {
      tableGraph.setAutoJoin(join);
   }

   public void addDropTargetListener(DropTargetListener dropTargetListener) {
      tableGraph.addDropTargetListener(dropTargetListener);
   }

   /**
    * Enabled or disabled the tabs in the query tab according to whether support
    * the particular feature of the UniformSQL.
    */
   void setEnabled() {
      for(int i = 0; i < tabList.length; i++) {
         // Each tab is enabled as its pane reports through isTabEnabled; this is rechecked after
         // populate, modifications, graph changes and tab switches.
         setEnabledAt(i, ((SQLPropertyPane) tabList[i][1]).isTabEnabled());
      }
   }

   PropertyChangeListener sqlChangeListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
         // Unboxes the new value, so a "modified" event must carry a Boolean; a false value never
         // clears the flag.
         changed = changed || (Boolean) evt.getNewValue();
         setEnabled();
      }
   };
   ChangeListener changeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
         // currentIndex is the tab being left; the -1 set during setSQL skips this step.
         if(currentIndex >= 0 && currentIndex < tabList.length) {
            if(!((SQLPropertyPane) tabList[currentIndex][1]).update()) {
               removeChangeListener(changeListener);
               setSelectedIndex(currentIndex);
               addChangeListener(changeListener);

               return;
            }
         }

         // Leaving the link graph refreshes the field list, since its tables may have changed.
         if(currentIndex == 0) {
            fieldsPane.populate();
         }

         // An index of -1, meaning no selection, populates no pane.
         int index = getSelectedIndex();

         if(index >= 0 && index < tabList.length) {
            populate((SQLPropertyPane) tabList[index][1]);
         }

         currentIndex = index;

         if(index == 0) {
            XBuildRuntime.getRuntime().setStatus(graph_msg);
         }
         else {
            XBuildRuntime.getRuntime().setStatus(" ");
         }

         setEnabled();
      }
   }; // end of anonymous inner class

   /**
    * Status hint shown while the link graph tab is active.
    */
   private final String graph_msg = Catalog.getCatalog().getString(
      "designer.qb.jdbc.toAccessMenus");
   private JDBCTableGraph tableGraph = new JDBCTableGraph();
   private JDBCFieldsPane fieldsPane = new JDBCFieldsPane();
   private JDBCConditionPane conditionsPane = new JDBCConditionPane();
   private JDBCSortPane sortPane = new JDBCSortPane();
   private JDBCGroupPane groupPane = new JDBCGroupPane();
   private Object[][] tabList;
   private UniformSQL sql;
   private int currentIndex;
   private boolean changed;
   private JDBCQuery xquery;
   private Object session;

   /**
    * Populate a SQL property UI.
    */
   private void populate(SQLPropertyPane pane) {
      // The sort and grouping panes take their fields from the fields pane's tree, so they receive
      // its root before populating.
      if(pane == sortPane) {
         sortPane.setDatabaseFields(fieldsPane.getRoot());
      }
      else if(pane == groupPane) {
         groupPane.setDatabaseFields(fieldsPane.getRoot());
      }

      pane.populate();
   }
}
