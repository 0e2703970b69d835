/*
 * Lets the user pick tables and views, or a single stored procedure, from a JDBC data source's
 * metadata tree and keeps an SQL definition in step with that list. The caller must call setSQL
 * and setSession before setQuery, because setQuery connects and loads the tree through the
 * session; populate then loads the current tables, and update writes the list back. The list, the
 * vectors names and oldAliases, and the table order inside the UniformSQL are kept parallel by
 * position. A procedure and tables never share the list: a procedure node swaps the definition to
 * a ProcedureSQL, and a table node swaps it back to a new UniformSQL.
 */
package fendato.uql.jdbc.gui;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.builder.VariableEntry;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.ProcedureSQL;
import fendato.uql.jdbc.SQLDefinition;
import fendato.uql.jdbc.SQLHelper;
import fendato.uql.jdbc.SelectTable;
import fendato.uql.jdbc.StructuredSQL;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XField;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.jdbc.util.SQLTypes;
import fendato.uql.schema.UserVariable;
import fendato.uql.util.gui.FieldsPane;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Point;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Select table for UniformSQL.
 */
class DataPane extends FieldsPane implements SQLPropertyPane {
   /**
    * Passes localized titles for the tree, the list and the alias column to FieldsPane. Only
    * leaves can be selected, so data source nodes are never added, and list selection changes go
    * to selectListener.
    */
   public DataPane() {
      super(Catalog.getCatalog().getString("Data sources"),
            Catalog.getCatalog().getString("Tables"), 
            Catalog.getCatalog().getString("Table Alias"), 
            0, false, true);

      setIcons("/fendato/uql/jdbc/gui/images/database.gif", 
               "/fendato/uql/jdbc/gui/images/table.gif");
      setSelectLeafOnly(true);
      addListSelectionListener(selectListener);
   }

   /**
    * Populate the data source metadata tree.
    * @param ds jdbc data source.
    */
   public void setMetaData(XDataSource ds) {
      // A data source that is not a JDBCDataSource throws ClassCastException here, outside the
      // try.
      jDataSource = (JDBCDataSource) ds;

      try {
         repository = XFactory.getRepository();
         // Connection parameters are looked up under the data source name prefixed with ":", the
         // same key later used to connect.
         UserVariable userVariables[] = repository.getConnectionParameters(
            getSession(), ":" + ds.getName());

         if(userVariables != null && userVariables.length > 0) {
            // A null result means the user cancelled the prompt, so the method returns without
            // connecting and the tree keeps its old root.
            dbparams = VariableEntry.show(Common2D.findFrame(this),
               userVariables);

            if(dbparams == null) {
               return;
            }

            repository.connect(session, ":" + ds.getName(), dbparams);
         }
         else {
            repository.connect(session, ":" + ds.getName(), null);
         }

         // Passing null as the node asks for the top-level metadata, which becomes the tree root.
         XNode root = repository.getMetaData(session, ds, null);

         setRoot(root);
      }
      catch(Exception ex) {
         // Any failure while connecting or loading is logged, and the tree is left unchanged.
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * Get the node added to list.
    */
   protected XNode getNode(XNode n) {
      // The node is cloned so that renaming it to its qualified name and clearing "fixquote" does
      // not alter the node shown in the tree.
      n = (XNode) n.clone();
      n.setAttribute("fixquote", "false");
      SQLTypes types = SQLTypes.getSQLTypes(jDataSource);
      String name = types.getQualifiedName(n, jDataSource);
      n.setName(name);

      return n;
   }

   /**
    * Add list nodes.
    */
   protected void addNodes(XNode[] nodes) {
      // A procedure is exclusive. If the list holds tables A and B and the user adds C, P (a
      // procedure) and D, only P is kept and the list is cleared first. If the list already holds
      // a procedure, adding tables also clears it first.
      isproc = false;
      boolean inused = false;
      XNode[] nds = getListNodes();

      for(int i = 0; i < nds.length; i++) {
         Object type = nds[i].getAttribute("type");

         if(type != null && type.equals("PROCEDURE")) {
            inused = true;
            break;
         }
      }

      for(int i = 0; i < nodes.length; i++) {
         Object type = nodes[i].getAttribute("type");

         if(type != null && type.equals("PROCEDURE")) {
            isproc = true;
            // one procedure at a time
            nodes = new XNode[]{ nodes[i] };
            break;
         }
      }


      if(isproc || inused) {
         removeAllNodes();
      }

      super.addNodes(nodes);
   }

   public void setTables(StructuredSQL sql) {
      XNode root = getRoot();
      // Clears the list, then resolves each table name in the tree, first under TABLE and then
      // under VIEW. For example, "dbo:orders" becomes the path root.TABLE.dbo.orders. Names found
      // in neither place are skipped without notice.
      setListNodes(new XNode[0]);

      for(int i = 0; i < sql.getTableCount(); i++) {
         String table = sql.getTable(i);
         table = table.replace(':', '.');
         XNode node = root.getNode(root.getName() + ".TABLE." + table);

         if(node != null) {
            addNode(node);
         }
         else {
            node = root.getNode(root.getName() + ".VIEW." + table);

            if(node != null) {
               addNode(node);
            }
         }
      }
   }

   /**
    * Initialize procedure definition with procedure metadata.
    */
   public void createProcedure(ProcedureSQL sql) {
      XNode[] nodes = getListNodes();

      if(nodes.length > 0) {
         try {
            // Only the first list node is used, because the list holds at most one procedure.
            XNode node = repository.getMetaData(getSession(), jDataSource,
               nodes[0]);

            if(node != null) {
               String procName = node.getName();
               // Strips the qualifier: "sales.dbo.getOrders" becomes "getOrders". With no dot,
               // lastIndexOf returns -1 and the whole name is kept.
               int li = procName.lastIndexOf((int)'.');
               node.setName(procName.substring(li + 1));
               sql.setMetaData(node);
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }
   }

   public void setProcedure(String proc) {
      XNode root = getRoot();

      // If no metadata is loaded yet, or the procedure is not in the tree, the list is left
      // unchanged.
      if(root != null) {
         proc = proc.replace(':', '.');
         XNode node = root.getNode(root.getName() + ".PROCEDURE." + proc);

         if(node != null) {
            setListNodes(new XNode[] { node });
         }
      }
   }

   /**
    * Verify table names, calls verify(true).
    * @return false if something's invalid.
    */
   public boolean verify() {
      return verify(true);
   }

   /**
    * Verifies that there are no duplicate table aliases.
    */
   public boolean verify(boolean mail) {
       // The map goes from lower-cased alias to table name, so aliases are compared without regard
       // to case: "Orders" and "orders" conflict. Null aliases are skipped.
       Map v = new HashMap();
       SQLHelper helper = SQLHelper.getSQLHelper(jDataSource);
       // Falls back to a double quote when the helper gives no quote string.
       String quote = helper.getQuote() == null ? "\"" : helper.getQuote();

       for(int i=0; i < getListNodes().length; i++) {
         String tableName = ((XNode)getSpecifiedNode(i)).getName();
         String aliasName = getAlias(i);

         if(aliasName != null) {
            // An alias holding the quote character is rejected unless it equals the table name.
            // This dialog is shown even when mail is false.
            if(aliasName.indexOf(quote) != -1 && !aliasName.equals(tableName)) {
               GuiTool.showMessageDialog(this,
                                         Catalog.getCatalog().getString("Found Quotes"));
                return false;
            }

            if(v.containsKey(aliasName.toLowerCase())) {
               // mail only decides whether the duplicate dialog appears; the result is false
               // either way.
               if(mail) {
                  String table = (String) v.get(aliasName.toLowerCase());
                  GuiTool.showMessageDialog(this,
                                            Catalog.getCatalog().getString(
                                               "designer.qb.jdbcWizard.duplicateAlias",
                                               new Object[] {tableName, table}));
               }

               return false;
            }
            else {
               v.put(aliasName.toLowerCase(), tableName);
            }
         }
      }

      return true;
   }

   /**
    * Update uniform sql.
    * @return false if something's invalid.
    */
   public boolean update() {
      return update(true);
   }

   /**
    * Update uniform sql.
    * @return false if something's invalid.
    */
   public boolean update(boolean mail) {
      if(!verify(mail)) {
         return false;
      }

      // Use the definition as it was passed to setSQL, so fixUniformSQLSelection can
      // compare the old and new table sets.
      SQLDefinition osql = this.osql;
      
      // Only a UniformSQL has its tables rebuilt; for a procedure, only the selection fix-up below
      // runs.
      if(sql instanceof UniformSQL) {
         UniformSQL sql1 = (UniformSQL) sql;

         // An empty list with a stored SQL string keeps that statement as it is, and the return
         // comes before any tables are removed.
         if(getListNodes().length == 0 && sql1.hasSQLString()) {
            return true;
         }

         // Tables are rebuilt in list order, so table i in the SQL matches alias i and entry i of
         // names and oldAliases.
         sql1.removeAllTables();

         for(int i=0; i < getListNodes().length; i++) {
            XNode tnode = (XNode) getSpecifiedNode(i);
            String tableName = tnode.getName();
            SelectTable table = sql1.addTable(getAlias(i), tableName);
            table.setCatalog(tnode.getAttribute("catalog"));
            table.setSchema(tnode.getAttribute("schema"));

            if(tnode.getAttribute("location") != null) {
               // The location attributes come from createNodes, so the diagram positions loaded
               // from the SQL survive the rebuild.
               Point p = (Point) tnode.getAttribute("location");
               table.setLocation(p);
            }

            if(tnode.getAttribute("scrolllocation") != null) {
               Point p = (Point) tnode.getAttribute("scrolllocation");
               table.setScrollLocation(p);
            }
         }

         // clear sql definition if no table is selected
         if(sql1.getTableCount() == 0) {
            sql1.setWhere(null);
            sql1.setHaving(null);
            sql1.removeAllOrderByFields();
            sql1.setGroupBy(null);
            sql1.removeAllFields();
            sql1.getSelection().clear();
            return true;
         }
         
         // Maps each old alias to the alias now at the same position. Entries of "" (tables added
         // since populate) are skipped. For example, oldAliases ["o", ""] with current aliases
         // ["ord", "c"] gives {o→ord}, so references to o are rewritten as ord.
         Hashtable table = new Hashtable();

         for(int i = 0; i < oldAliases.size(); i++) {
            String oldAlias = (String) oldAliases.elementAt(i);

            if(oldAlias.length() > 0) {
               table.put(oldAlias, getAlias(i));
            }
         }

         JDBCUtil.replaceTableAlias(sql1, table);
      }

      // Compares the edited definition with the clone taken in setSQL.
      JDBCUtil.fixUniformSQLSelection(getSQL(), osql);

      return true;
   }

   /**
    * Populate table pane.
    */
   public void populate() {
      if(sql != null) {
         // The data listener is detached so that loading nodes here does not run intervalAdded and
         // add each table to the SQL a second time. It is attached again at the end.
         super.removeListDataListener(tableSelectListener);

         if(sql instanceof UniformSQL) {
            isproc = false;

            try {
               JDBCUtil.fixUniformSQLInfo
                  ((UniformSQL) sql, repository, session, jDataSource);
            }
            catch(Exception ex) {
               // A failure to refresh table info is logged, and the tables are still loaded.
               ReportLog.print(ex, ReportLog.ERROR);
            }

            SelectTable[] tables = ((UniformSQL) sql).getSelectTable();
            XNode[] nodes = createNodes(tables);
            super.removeAllNodes();
            super.addNodes(nodes);
            names.clear();
            oldAliases.clear();
            clearAliases();

            // names records the table name at each position and oldAliases the alias as loaded;
            // update later maps these aliases to the edited ones.
            for(int i = 0; i < nodes.length; i++) {
               String alias = ((UniformSQL) sql).getTableAlias(i);
               setAlias(i, alias);
               oldAliases.addElement(alias);
               names.addElement(((UniformSQL) sql).getTableName(alias));
            }

            selectedTable = (XNode) getSelectedValue();
            selectedIndex = getSelectedIndex();
         }
         else {
            isproc = true;
            ProcedureSQL proc = (ProcedureSQL) sql;
            setProcedure(proc.getName());
         }

         super.addListDataListener(tableSelectListener);
      }

      // Runs even when no definition is set.
      setEnabled();
   }

   protected void setAlias(int idx, String alias) {
      super.setAlias(idx, alias);
      // Marks the pane changed but, unlike setValueChanged, fires no event and keeps the SQL
      // string.
      changed = true;
   }

   /** 
    * Update the alias of a particular FieldsPane entry
    * @param index index of the alias update
    * @param alias Alias string to update the selected item
    */
   public void updateAlias(int index, String alias) {
      // An empty alias reverts to the table name at that position. When names has no entry there,
      // the empty alias is stored as it is.
      if(alias.length() == 0 && names.size() > index) {
         alias = (String) names.get(index);
         setAlias(index, alias);
      }
      else {
         setAlias(index, alias);
      }
   }

   /**
    * Builds one list node per selected table, named by the table name and carrying its diagram
    * locations. If building a node fails, the error is logged and that slot stays null.
    */
   private XNode[] createNodes(SelectTable[] tables) {
      XNode[] nodes = new XNode[tables.length];
      int index = 0;

      for(int i=0; i<tables.length; i++) {
         try {
            nodes[i] = new XNode(tables[i].getName().toString());
            nodes[i].setAttribute("fixquote", "false");
            nodes[i].setAttribute("location", tables[i].getLocation());
            nodes[i].setAttribute("scrolllocation", 
               tables[i].getScrollLocation());
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }

      return nodes;
   }

   ListSelectionListener selectListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         int sidx = getSelectedIndex();

         // Events that leave the selected index unchanged are ignored.
         if(sidx == selectedIndex) {
            return;
         }

         XNode table = (XNode) getSelectedValue();
         selectedIndex = sidx;
         selectedTable = table;
         setEnabled();
      }
   };

   ListDataListener tableSelectListener = new ListDataListener() {
      public void intervalAdded(ListDataEvent e) {
         // Only the first index of the added interval is read.
         int sidx = e.getIndex0();
         XNode node = (XNode) getSpecifiedNode(sidx);

         Object type = node.getAttribute("type");

         if(type != null && type.equals("PROCEDURE")) {
            // A procedure replaces the whole definition with a new ProcedureSQL filled from
            // metadata, and the per-table state is cleared.
            sql = new ProcedureSQL();
            createProcedure((ProcedureSQL) sql);
            clearAliases();
            oldAliases.clear();
            names.clear();
         }
         else {
            if(sql instanceof ProcedureSQL) {
               sql = new UniformSQL();
            }

            String name = node.getName();
            String alias = name;
            int i = 1;

            // Makes the alias unique by adding a numeric suffix. If "ORDERS" is taken, ORDERS1,
            // ORDERS2 and so on are tried until one is unused.
            if(((UniformSQL) sql).getTableIndex(alias) >= 0) {
               while(((UniformSQL) sql).getTableIndex(name + i) >= 0)
                  i++;
               
               alias = name + i;
            }

            selectedTable = (XNode) getSelectedValue();
            selectedIndex = getSelectedIndex();
            SelectTable table = ((UniformSQL) sql).addTable(alias,name);
            table.setCatalog(node.getAttribute("catalog"));
            table.setSchema(node.getAttribute("schema"));
            names.addElement(name);
            setAlias(names.size() - 1, alias);
            // "" marks a table that had no alias when loaded, so update leaves it out of the alias
            // rewrite.
            oldAliases.addElement("");
         }

         setValueChanged(true);
         setEnabled();
      }

      public void intervalRemoved(ListDataEvent e) {
         // The removed entry is found through selectedIndex, the selection held before removal,
         // not through the event's index.
         if(selectedIndex >= 0) {
            if(sql instanceof UniformSQL) {
               UniformSQL usql = (UniformSQL) sql;
               String oname = null;
               String oalias = usql.getTableAlias(selectedIndex);
               oname = usql.getTableName(oalias).toString();
               usql.removeTable(oalias);
               names.removeElementAt(selectedIndex);
               oldAliases.removeElementAt(selectedIndex);

               for(int i = 0; i < usql.getSelection().getColumnCount(); i++) {
                  String column = usql.getSelection().getColumn(i);
                  XField field = usql.getFieldByPath(column);

                  if(field != null && field.getTable().equals(oalias)) {
                     usql.getSelection().removeColumn(column);
                     // Removing a column shifts later columns down, so the index is stepped back
                     // to avoid skipping one.
                     i--;
                  }
               }

               // Warns when the WHERE clause still refers to the removed table while other tables
               // remain; the clause itself is not changed.
               if(JDBCUtil.useTable(usql.getWhere(), oname, true) &&
                  usql.getTableCount() > 0)
               {
                  GuiTool.showMessageDialog(DataPane.this,
                                            Catalog.getCatalog().getString("designer.qb.jdbc.whereCondition"));
               }

               if(JDBCUtil.useTable(usql.getHaving(), oname, true) &&
                  usql.getTableCount() > 0)
               {
                  GuiTool.showMessageDialog(DataPane.this,
                                            Catalog.getCatalog().getString("designer.qb.jdbc.havingCondition"));
               }
            }
         }

         getListNodes();
         selectedTable = null;
         selectedIndex = getSelectedIndex();
         setValueChanged(true);
      }

      public void contentsChanged(ListDataEvent e) {}
   };

   /**
    * Set sql definition.
    */ 
   public void setSQL(SQLDefinition sql) {
      // The clone is kept as the baseline for update, while sql itself is edited in place.
      this.osql = sql == null ? null :(SQLDefinition)sql.clone();
      this.sql = sql;
   }

   /**
    * Get the sql definition being modified.
    */
   public SQLDefinition getSQL() {
      return sql;
   }

   /**
    * Set query.
    */
   public void setQuery(XQuery query) {
      this.query = query;
      // The data source comes from the query, and setMetaData then connects with the session, so
      // setSession must come first.
      jDataSource = (JDBCDataSource) getQuery().getDataSource();
      setMetaData(jDataSource);
   }

   /**
    * Get query.
    */
   public XQuery getQuery() {
      return query;
   }

   /**
    * Set session of the query.
    */
   public void setSession(Object session) {
      this.session = session;
   }

   /**
    * Get session of the query.
    */
   public Object getSession() {
      return session;
   }

   /**
    * Set value changed.
    */
   public void setValueChanged(boolean changed) {
      this.changed = changed;

      // Once the SQL string is cleared, update's early return for an empty list with a stored
      // statement no longer applies.
      if(changed && sql instanceof UniformSQL) {
         ((UniformSQL)sql).setSQLString(null);
      }

      // The old value is always false, so setValueChanged(false) fires no event, since a property
      // change with equal old and new values is not sent.
      firePropertyChange("modified", false, changed);
   }

   /**
    * Check if value is changed.
    */
   public boolean isValueChanged() {
      return changed;
   }

   /**
    * Check if is procedure.
    */
   public boolean isProcedure() {
      return isproc;
   }

   public boolean isTabEnabled() {
      return true;
   }

   /**
    * Fire an action event.
    */
   protected void fireActionEvent(String command) {
      super.fireActionEvent(command);

      // After the superclass handles the command, the parallel names and oldAliases entries are
      // swapped to follow the entry moved up or down.
      if(command.equals("up")) {
         exchange(selectedIndex, selectedIndex - 1);
         setValueChanged(true);
      }
      else if(command.equals("down")) {
         exchange(selectedIndex, selectedIndex + 1);
         setValueChanged(true);
      }
   }

   private void exchange(int idx1, int idx2) {
      Object temp = names.elementAt(idx1);
      names.setElementAt(names.elementAt(idx2), idx1);
      names.setElementAt(temp, idx2);

      temp = oldAliases.elementAt(idx1);
      oldAliases.setElementAt(oldAliases.elementAt(idx2), idx1);
      oldAliases.setElementAt(temp, idx2);
   }

   /**
    * Holds, for each list position, the alias loaded by populate, or "" for a table added since.
    */
   private Vector oldAliases = new Vector(); // matching base alias
   private XNode selectedTable = null;
   private int selectedIndex = -1;
   private boolean isproc = false;
   private XRepository repository;
   private JDBCDataSource jDataSource;
   private Object session;
   private XQuery query;
   private SQLDefinition sql;
   private SQLDefinition osql;

   private boolean changed = false;
   /**
    * Holds the last connection parameters entered by the user.
    */
   private VariableTable dbparams = null;
   /**
    * Holds the table name at each list position; updateAlias uses it to restore an empty alias.
    */
   private Vector names = new Vector();
}
