/*
 * Hosts a diagram editor for the tables and joins of a UniformSQL query inside a scroll pane, and
 * converts between that diagram and the SQL definition. The outer pane forwards most calls to its
 * single LinkGraph. It keeps a clone of the definition it was given, so that update can pass both
 * the edited and the original definition to JDBCUtil.fixUniformSQLSelection. Calls must come in
 * order: setSQL and setQuery load the definition and the metadata root, populate builds table
 * nodes and relations from the SQL, and update writes the diagram's tables, aliases and relations
 * back. When auto join is on and new tables appear, joins are guessed from the data model, then
 * database key relations, then the join manager, then shared primary-key column names.
 */
package fendato.uql.jdbc.gui;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.builder.VariableEntry;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XPartition;
import fendato.uql.erm.XRelationship;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.SQLDefinition;
import fendato.uql.jdbc.SQLHelper;
import fendato.uql.jdbc.SelectTable;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.jdbc.XJoin;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.jdbc.util.SQLTypes;
import fendato.uql.path.XSelection;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XUtil;
import fendato.uql.util.rgraph.Relation;
import fendato.uql.util.rgraph.TableGraph;
import fendato.uql.util.rgraph.TableList;
import fendato.uql.util.rgraph.TableNode;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

/**
 * Scroll pane that meets the SQLPropertyPane contract by delegating to the LinkGraph shown as its
 * viewport view; the only state it adds is osql.
 */
class JDBCTableGraph extends JScrollPane implements SQLPropertyPane {
   public JDBCTableGraph() {
      super();
      // The graph comes from a field initializer, which runs right after super(), so it already
      // exists when it is installed as the viewport view here.
      setViewportView(linkPane);
   }

   /**
    * Set the SQL definition.
    * @param sql SQL definition.
    */
   public void setSQL(SQLDefinition sql) {
      // Keeps a separate clone as the reference for update. The graph receives the argument itself
      // and edits it in place when it is a UniformSQL, so without the clone both references would
      // change together.
      osql = sql == null ? null : (SQLDefinition) sql.clone();
      linkPane.setSQL(sql);
   }

   /**
    * Get the SQL definition.
    */
   public SQLDefinition getSQL() {
      // Returns the graph's UniformSQL, which is a new empty one, not the argument, if setSQL was
      // given null or a non-UniformSQL definition.
      return linkPane.getSQL();
   }

   /**
    * Set the query.
    */
   public void setQuery(XQuery query) {
      linkPane.setQuery(query);
   }

   /**
    * Get the query.
    */
   public XQuery getQuery() {
      return linkPane.getQuery();
   }

   /**
    * Set the GUI environment.
    */
   public void setSession(Object session) {
      linkPane.setSession(session);
   }

   /**
    * Get the session.
    */
   public Object getSession() {
      return linkPane.getSession();
   }

   /**
    * Populate the SQL definition.
    */
   public void populate() {
      linkPane.populate();
      // Refreshes the scroll pane after the graph rebuilt its table nodes from the SQL.
      updateUI();
   }

   /**
    * Verify the contents, and show error message if necessary.
    */
   public boolean verify() {
      return verify(true);
   }

   /**
    * Verify the contents with an option to show error message.
    */
   public boolean verify(boolean showError) {
      // No checks are made at this level; the result is true for every call, so the outcome of
      // update depends on the graph alone.
      return true;
   }

   /**
    * Update the SQL definition.
    */
   public boolean update() {
      return update(true);
   }

   /**
    * Update the SQL definition with an option to show validation exception.
    */
   public boolean update(boolean showError) {
      if(!verify(showError)) {
         return false;
      }

      if(!linkPane.update()) {
         return false;
      }

      // Runs only after the graph has rewritten tables and joins, so the edited definition is
      // compared with the clone taken in setSQL. osql is null if setSQL was never called or was
      // given null.
      JDBCUtil.fixUniformSQLSelection(getSQL(), osql);

      return true;
   }

   /**
    * Set whether the value is changed.
    */
   public void setValueChanged(boolean b) {
      linkPane.setValueChanged(b);
   }

   /**
    * Check if the value is changed.
    */
   public boolean isValueChanged() {
      return linkPane.isValueChanged();
   }

   /**
    * Check if maintab is enabled.
    */
   public boolean isTabEnabled() {
      return true;
   }

   /**
    * Set if auto join is needed.
    */
   public void setAutoJoin(boolean b) {
      linkPane.setAutoJoin(b);
   }

   /**
    * Add a property change listener.
    */
   public synchronized void addPropertyChangeListener(String name,
      PropertyChangeListener listener)
   {
      // Registers with both this pane and the graph, so listeners receive events from either one;
      // the graph fires "modified" from setValueChanged and removeTable.
      super.addPropertyChangeListener(name, listener);
      linkPane.addPropertyChangeListener(name, listener);
   }

   /**
    * Remove a property change listener.
    */
   public synchronized void removePropertyChangeListener(
      String name, PropertyChangeListener listener)
   {
      // Mirrors the add method by removing the listener from both components.
      super.removePropertyChangeListener(name, listener);
      linkPane.removePropertyChangeListener(name, listener);
   }

   /**
    * Add a change listener of the change event of this component.
    * @param listener an instance of ChangeListener.
    */
   public void addChangeListener(ChangeListener listener) {
      linkPane.addChangeListener(listener);
   }

   /**
    * Remove a change listener.
    * @param listener an instance of ChangeListener.
    */
   public void removeChangeListener(ChangeListener listener) {
      linkPane.removeChangeListener(listener);
   }

   /**
    * Add drop target listener.
    */
   public void addDropTargetListener(DropTargetListener listener) {
      // The DropTarget is built on the graph component, so drops onto the diagram area, not the
      // scroll pane border, reach the listener as copy actions.
      new DropTarget(linkPane, DnDConstants.ACTION_COPY, listener);
   }

   /**
    * TableGraph subclass that keeps table names, aliases and screen positions in parallel vectors
    * indexed by table order. It also tracks which aliases are new since the last rebuild, so that
    * only those trigger automatic joins.
    */
   class LinkGraph extends TableGraph {
      /**
       * Rebuilds the diagram from sql: it resets the parallel vectors, resolves a metadata node
       * per table, creates table nodes, and turns each XJoin back into a relation. It returns with
       * nothing changed when setQuery has not loaded a metadata root.
       */
      private synchronized void setTables() {
         if(root == null) {
            return;
         }

         // tabs is indexed like the SQL tables, so tabs[i] belongs to alias i, and
         // createTableNodes relies on that. mmap maps each alias to its table name or subquery
         // object and becomes tablemap at the end.
         XNode[] tabs = new XNode[sql.getTableCount()];
         Vector mtables = new Vector();
         Hashtable mmap = new Hashtable();

         // The separator and the hasCatalog, hasSchema and supportCatalog flags are string
         // attributes of the metadata root; only the exact value "true" turns a flag on.
         String sep = (String) root.getAttribute("catalogSep");

         names.clear();
         aliases.clear();
         oldAliases.clear();
         locations.clear();
         scrollLocations.clear();

         for(int i = 0; i < sql.getTableCount(); i++) {
            String alias = sql.getTableAlias(i);
            Object obj = sql.getTableName(alias);
            Point pt = sql.getTableLocation(i);
            Point spt = sql.getTableScrollLocation(i);

            mmap.put(alias, obj);
            names.addElement(obj);
            aliases.addElement(alias);
            oldAliases.addElement(alias);
            locations.addElement(pt);
            scrollLocations.addElement(spt);

            SelectTable stable = sql.getSelectTable(i);
            SQLTypes sqlTypes = SQLTypes.getSQLTypes(xds);

            // A subquery table has no database name, so its alias is used to build the node. A
            // real table uses its name and also records whether the source supports catalogs.
            if(obj instanceof UniformSQL) {
               tabs[i] = sqlTypes.getQualifiedTableNode(
                  alias, "true".equals(root.getAttribute("hasCatalog")),
                  "true".equals(root.getAttribute("hasSchema")),
                  sep, xds, stable.getCatalog(), stable.getSchema());
            }
            else {
               tabs[i] = sqlTypes.getQualifiedTableNode(
                  obj.toString(), "true".equals(root.getAttribute("hasCatalog")),
                  "true".equals(root.getAttribute("hasSchema")),
                  sep, xds, stable.getCatalog(), stable.getSchema());

               boolean supportCatalog = "true".equals(root.getAttribute("supportCatalog"));

               tabs[i].setAttribute("supportCatalog", supportCatalog + "");
            }

            mtables.addElement(alias);

            // An alias missing from the previous rebuild (or from setSQL) counts as new. For
            // example, after table C is added to A and B, only C lands in newTables, which limits
            // auto joins to C.
            if(!oldTables.contains(alias)) {
               newTables.addElement(alias);
            }
         }

         // Becomes the reference for the next rebuild.
         oldTables = mtables;

         try {
            TableNode[] tables = createTableNodes(tabs);
            Hashtable map = new Hashtable();

            for(int i = 0; i < tables.length; i++) {
               map.put(tables[i].getAlias(), tables[i]);
            }

            setTables(tables);

            // now set joins
            XJoin[] joins = sql.getJoins();

            // Any failure while creating nodes or relations is logged; the reset of newTables and
            // tablemap below still runs.
            if(joins != null) {
               for(int i = 0; i < joins.length; i++) {
                  String alias1 = joins[i].getTable1();
                  String alias2 = joins[i].getTable2();
                  String field1 = joins[i].getColumn1();
                  String field2 = joins[i].getColumn2();

                  // alias maybe empty, if so, auto link to the right table
                  if(field1.length() > 0 && field2.length() > 0) {
                     // An empty alias resolves to the first table in the map that has the column.
                     // When both columns share a name, the other side's alias is excluded, so a
                     // join such as id = id does not pick the same table twice. Hashtable order
                     // decides among several matches.
                     if(alias1.length() <= 0) {
                        alias1 = findTableByColumn(field1, map,
                                                   (field1.equals(field2)) ? alias2 : "");
                     }
                     else if(sql.getTableIndex(alias1) < 0) {
                        String original = (String) tablemap.get(alias1);

                        if(original != null) {
                           for(int j = 0; j < newTables.size(); j++) {
                              String table = (String) newTables.elementAt(j);

                              if(original.equals(mmap.get(table))) {
                                 alias1 = table;
                              }
                           }
                        }
                     }

                     // Same resolution for the right side. When the left alias was resolved first,
                     // it is the one excluded here.
                     if(alias2.length() <= 0) {
                        alias2 = findTableByColumn(field2, map,
                                                   (field1.equals(field2)) ? alias1 : "");
                     }
                     else if(sql.getTableIndex(alias2) < 0) {
                        String original = (String) tablemap.get(alias2);

                        if(original != null) {
                           for(int j = 0; j < newTables.size(); j++) {
                              String table = (String) newTables.elementAt(j);

                              if(original.equals(mmap.get(table))) {
                                 alias2 = table;
                              }
                           }
                        }
                     }

                     TableNode table1 = (TableNode) map.get(alias1);
                     TableNode table2 = (TableNode) map.get(alias2);

                     // A join whose tables still cannot be resolved is dropped from the diagram.
                     if(table1 != null && table2 != null) {
                        table1.addRelation(field1,
                           new Relation(table2, field2, joins[i].getOp()));
                     }
                  }
               }
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         // newTables only matters during one rebuild, because auto joins run inside
         // createTableNodes above, so it is emptied here. tablemap keeps this rebuild's
         // alias-to-name map for resolving stale aliases next time.
         newTables.removeAllElements();
         tablemap = mmap;
      }

      /**
       * Set the session.
       */
      public void setSession(XRepository repository, Object session,
         JDBCDataSource xds)
      {
         this.repository = repository;
         this.session = session;
         this.xds = xds;

         // clearTableMeta is called whenever the repository, session or data source is replaced,
         // here and in setQuery.
         JDBCUtil.clearTableMeta();
      }

      /**
       * Set the SQL definition.
       * @param sql SQL definition.
       */
      public void setSQL(SQLDefinition sql) {
         // A null or non-UniformSQL definition is replaced by an empty UniformSQL, so sql is not
         // null after this call.
         if(sql instanceof UniformSQL) {
            this.sql = (UniformSQL) sql;
         }
         else {
            this.sql = new UniformSQL();
         }

         // Seeds oldTables with the current aliases, so the first populate treats none of these
         // tables as new and adds no auto joins for them.
         oldTables.removeAllElements();

         for(int i = 0; i < this.sql.getTableCount(); i++) {
            oldTables.addElement(this.sql.getTableAlias(i));
         }
      }

      /**
       * Get the SQL definition.
       */
      public SQLDefinition getSQL() {
         return sql;
      }

      /**
       * Set the query.
       */
      public void setQuery(XQuery query) {
         this.query = query;
         // query must not be null, and its data source must be a JDBCDataSource for this cast to
         // succeed.
         xds = (JDBCDataSource) query.getDataSource();

         try {
            repository = XFactory.getRepository();
            JDBCUtil.clearTableMeta();
            // root is the top metadata node; setTables does nothing until this fetch succeeds.
            root = repository.getMetaData(session, xds, null);
         }
         catch(Exception ex) {
            // Only a not-connected failure gets a retry. The user is asked for connection
            // parameters if the source defines any, the source named ":" plus its name is
            // connected, and the metadata is fetched again. Cancelling the dialog returns with
            // root unchanged.
            if(ex.getMessage() != null &&
               ex.getMessage().startsWith("Data source not connected: "))
            {
               try {
                  UserVariable[] vars = repository.getConnectionParameters(
                     getSession(), ":" + xds.getName());

                  if(vars != null && vars.length > 0) {
                     VariableTable table =
                        VariableEntry.show(Common2D.findFrame(this), vars);

                     if(table == null) {
                        return;
                     }

                     repository.connect(session, ":" + xds.getName(), table);
                  }
                  else {
                     repository.connect(session, ":" + xds.getName(), null);
                  }

                  root = repository.getMetaData(session, xds, null);
               }
               catch(Exception ex2) {
                  ReportLog.print(ex2, ReportLog.ERROR);
               }
            }
            else {
               ReportLog.print(ex, ReportLog.ERROR);
            }
         }
      }

      /**
       * Get the query.
       */
      public XQuery getQuery() {
         return query;
      }

      /**
       * Set the GUI environment.
       */
      public void setSession(Object session) {
         this.session = session;
      }

      /**
       * Get the session.
       */
      public Object getSession() {
         return session;
      }

      /**
       * Populate the SQL definition.
       */
      public void populate() {
         setTables();
      }

      /**
       * Update the SQL definition.
       */
      public synchronized boolean update() {
         // sql is null only before the first setSQL call.
         if(sql == null) {
            return true;
         }

         TableNode[] tables = getTables();

         // When the definition carries a literal SQL string, its tables and joins are left as they
         // are, and only diagram positions are copied back, matched by alias.
         // setValueChanged(true) clears that string, so after an edit the full rewrite below runs
         // instead.
         if(sql.hasSQLString() && tables != null) {
            for(int i = 0; i <  sql.getTableCount(); i++) {
               String alias = sql.getTableAlias(i);

               for(int j = 0; j < tables.length; j++) {
                  String name = tables[j].getAlias();

                  if(alias != null && name != null && alias.equals(name)) {
                     Point loc = tables[j].getLocation();
                     sql.getSelectTable(i).setLocation(loc);
                     break;
                  }
               }
            }

            return true;
         }

         // keep a mapping between old name and new name for
         // matching the user specified names

         Hashtable namemap = new Hashtable();
         Hashtable undos = new Hashtable();

         for(int i = 0; i < sql.getTableCount(); i++) {
            String alias = sql.getTableAlias(i);
            Object obj = sql.getTableName(alias);

            namemap.put(alias, alias);
            namemap.put(obj, alias);

            if(obj instanceof UniformSQL) {
               undos.put(obj.toString(), obj);
            }
         }

         // Tables and joins are rebuilt entirely from the diagram, and the join manager's cache
         // for this data source is cleared as well.
         sql.removeAllTables();
         sql.removeAllJoins();
         JoinManager.clear(query.getDataSource().getName());

         // Reached only when the diagram has no table list; the SQL then has no tables and no
         // joins, and false is returned.
         if(tables == null) {
            return false;
         }

         String oname;
         Hashtable imap = new Hashtable();

         for(int i = 0; i < tables.length; i++) {
            oname = tables[i].getAlias();
            // Each node is added under its alias with the node's name, which for a subquery is its
            // string form. Catalog and schema come from the metadata node stored as the user
            // object.
            SelectTable table = sql.addTable(oname, tables[i].getName(),
                                        tables[i].getLocation(),
                                        tables[i].getScrollLocation());
            XNode tnode = (XNode) tables[i].getUserObject();
            table.setCatalog(tnode.getAttribute("catalog"));
            table.setSchema(tnode.getAttribute("schema"));

            imap.get(oname);

            imap.put(tables[i].getName(), tables[i]);
            namemap.remove(tables[i].getName());

            if(oname != null) {
               imap.put(oname, tables[i]);
               namemap.remove(oname);
            }

            for(int j = 0; j < tables[i].getColumnCount(); j++) {
               String name = tables[i].getColumn(j);

               // iterate through all relations and create xjoins
               Relation[] rels = tables[i].getRelations(name);

               // Each relation becomes an XJoin from alias.column of this table to alias.column of
               // the related table, using the relation's own operator. For example, a relation
               // from cust_id on orders to id on c becomes orders.cust_id joined to c.id.
               for(int k = 0; k < rels.length; k++) {
                  XJoin join = new XJoin(new XExpression(oname + "." + name, "Field"),
                     new XExpression(rels[k].getTable().getAlias() + "." + rels[k].getColumn(),
                        "Field"),
                     rels[k].getType());

                  sql.addJoin(join);
               }
            }
         }

         // With no tables left, every clause that could name columns is cleared, so the definition
         // refers to nothing that is gone.
         if(sql.getTableCount() == 0) {
            sql.setWhere(null);
            sql.setHaving(null);
            sql.removeAllOrderByFields();
            sql.setGroupBy(null);
            sql.removeAllFields();
            sql.getSelection().clear();

            return true;
         }

         // rename tables, for the ones that need to set aliases
         // and map to all fields to the new alias
         Hashtable ntables = new Hashtable();

         // Pairs each old alias with the current alias at the same position, then advances
         // oldAliases so the next update sees only later renames. For example, old [A, B] with
         // current [A, X] gives {A→A, B→X}. Empty old aliases are skipped.
         for(int i = 0; i < oldAliases.size(); i++) {
            String oname2 = (String) oldAliases.get(i);

            if(oname2.length() > 0) {
               ntables.put(oname2, aliases.get(i));
               oldAliases.setElementAt(aliases.get(i), i);
            }
         }

         sql.syncTableAlias(ntables);
         SelectTable[] colTables = sql.getSelectTable();

         // Restores the subquery object for each table whose name equals a subquery's string form,
         // because addTable received only the string.
         for(int j = 0; j < colTables.length; j++) {
            SelectTable selecttable = colTables[j];
            Object key = selecttable.getName();
            Object subsql = undos.get(key);

            if(subsql != null) {
               selecttable.setName(undos.get(key));
            }
         }

         // Fields are cleared before fixUniformSQLInfo runs. A failure there is logged, and
         // syncTable still runs.
         sql.removeAllFields();

         try {
            JDBCUtil.fixUniformSQLInfo(sql, repository, session, xds);
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         sql.syncTable();

         return true;
      }

      /**
       * Set whether the value is changed.
       */
      public void setValueChanged(boolean b) {
         // Any change drops a stored SQL string, so update rewrites tables and joins from the
         // diagram instead of only copying positions.
         super.setValueChanged(b);

         if(b && sql != null) {
            sql.setSQLString(null);
         }

         // dummy suppresses this event while renameTable runs the superclass rename; renameTable
         // fires it afterwards through its own setValueChanged(true).
         if(!dummy) {
            firePropertyChange("modified", false, b);
         }

         this.changed = b;
      }

      /**
       * Check if the value is changed.
       */
      public boolean isValueChanged() {
         // Reports a change if either this flag or the superclass flag is set.
         return changed || super.isValueChanged();
      }

     /**
      * Set if auto join is needed.
      */
      public void setAutoJoin(boolean b) {
         autoJoin = b;
      }

      /**
       * Create table nodes from table xnodes.
       */
      TableNode[] createTableNodes(XNode[] tabs) throws Exception {
         // Builds one TableNode per SQL table, in SQL order, from the metadata nodes in tabs.
         // Column names are also gathered into tmap (column name to the tables that have it), and
         // primary-key column names from all tables go into one set, pkeys. Both feed the last
         // auto-join fallback.
         TableNode[] tables = new TableNode[sql.getTableCount()];
         Hashtable tmap = new Hashtable();
         Set pkeys = new HashSet();

         // add tablenodes from tab nodes
         for(int i = 0; i < sql.getTableCount(); i++) {
            String alias = sql.getTableAlias(i);
            Object obj = sql.getTableName(alias);
            Point pt = sql.getTableLocation(i);
            Point spt = sql.getTableScrollLocation(i);

            tables[i] = new TableNode(obj.toString());
            tables[i].setAlias(alias);
            tables[i].setUserObject(tabs[i]);
            tables[i].setLocation(pt);
            tables[i].setScrollLocation(spt);

            // get primary keys
            XNode tab = (XNode) tabs[i].clone();
            tab.setAttribute("type", "PRIMARYKEY");

            try {
               XNode pnode = repository.getMetaData(session, xds, tab);

               for(int j = 0; j < pnode.getChildCount(); j++) {
                  XNode pn = pnode.getChild(j);
                  String pname = (String) pn.getAttribute("pkColumnName");

                  if(pname != null) {
                     pkeys.add(pname);
                  }
               }
            }
            catch(Exception ex) {
               // A failed key lookup is only a warning, and the table still gets its columns.
               ReportLog.print(ex, ReportLog.WARNING);
            }

            // add columns
            if(obj instanceof UniformSQL) {
               UniformSQL sql = (UniformSQL) obj;
               XSelection sel = sql.getSelection();

               for(int k = 0; k < sel.getColumnCount(); k++) {
                  XTypeNode tn = new XTypeNode(sel.getColumn(k));
                  String ident = sel.getAlias(k);
                  String name = tn.getName();

                  // A subquery column is listed under its alias when that differs from its name,
                  // otherwise under its name; the result is then qualified through
                  // XUtil.getSubQueryColumn.
                  if(ident == null || ident.length() <= 0 || ident.equals(name)) {
                     ident = name;
                  }
                  else {
                     name = ident;
                  }

                  // find qualified name
                  name = XUtil.getSubQueryColumn(name, sql, null);

                  tables[i].addColumn(name, tn);
                  Vector vec = (Vector) tmap.get(name);

                  if(vec == null) {
                     tmap.put(name, vec = new Vector());
                  }

                  vec.addElement(tables[i]);
               }
            }
            else {
               XTypeNode nroot = JDBCUtil.getTableColumns(tabs[i], repository, session, xds);

               for(int j = 0; j < nroot.getChildCount(); j++) {
                  XTypeNode tn = (XTypeNode) nroot.getChild(j);
                  String name = tn.getName();

                  tables[i].addColumn(name, tn);
                  Vector vec = (Vector) tmap.get(name);

                  if(vec == null) {
                     tmap.put(name, vec = new Vector());
                  }

                  vec.addElement(tables[i]);
               }
            }
         }

         // Auto joins need the flag, at least one new alias and two or more tables. The flag is
         // reset afterwards, so a later rebuild needs setAutoJoin(true) again. newTables was
         // filled by setTables before this call.
         if(autoJoin && newTables.size() > 0 && sql.getTableCount() > 1) {
            autoCreateJoins(tables, tmap, pkeys);
            autoJoin = false;
         }

         return tables;
      }

      // try to find the matching table for a column
      private String findTableByColumn(String field, Hashtable table,
                                       String excluded)
      {
         // Returns the first alias, in hashtable order, other than excluded whose node has the
         // column. Returns an empty string when none does, and that alias then matches no table
         // node.
         Enumeration e = table.keys();

         while(e.hasMoreElements()) {
            String alias = (String) e.nextElement();

            if(!alias.equals(excluded)) {
               TableNode tnode = (TableNode) table.get(alias);

               if(tnode.findColumn(field) != -1) {
                  return alias;
               }
            }
         }

         return "";
      }

      /**
       * Remove a table from the sql and all other tables.
       */
      protected void removeTable(TableNode tnode) {
         // All five parallel vectors are trimmed at the same index so they stay aligned.
         int index = aliases.indexOf(tnode.getAlias());

         if(index >= 0) {
            names.remove(index);
            aliases.remove(index);
            oldAliases.remove(index);
            locations.remove(index);
            scrollLocations.remove(index);
         }

         oldTables.removeElement(tnode.getAlias());
         super.removeTable(tnode);

         // check if table is used in the where or having condition
         XFilterNode cond = sql.getWhere();
         TableNode[] links = getTables();
         boolean linked = links != null && links.length > 0;

         // While tables remain, a message appears when JDBCUtil.useTable reports the removed
         // table's name in the where condition; the same check follows for having. With no tables
         // left, no message appears.
         if(linked && !JDBCUtil.useTable(cond, tnode.getName(), true)) {
            // ok
         }
         else if(linked) {
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString("designer.qb.jdbc.whereCondition"));
         }

         cond = sql.getHaving();

         if(linked && !JDBCUtil.useTable(cond, tnode.getName(), false)) {
            // ok
         }
         else if(linked) {
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString("designer.qb.jdbc.havingCondition"));
         }

         // Fires with the current changed flag, not with true.
         firePropertyChange("modified", false, changed);
      }

      /**
       * Rename a table in the sql and all other tables.
       */
      protected void renameTable(TableNode tnode, TableList tables) {
         try {
            // dummy keeps setValueChanged calls made during the superclass rename from firing
            // "modified". The finally block resets it even if the rename throws.
            dummy = true;
            // index is taken before the rename, while the node still has its old alias, and the
            // new alias is stored in that slot afterwards. oldAliases keeps the old alias until
            // update pairs them.
            int index = aliases.indexOf(tnode.getAlias());

            super.renameTable(tnode, tables);
            aliases.setElementAt(tnode.getAlias(), index);
         }
         finally {
            dummy = false;
         }

         setValueChanged(true);
      }

      /**
       * Auto create a list of xjoins.
       */
      private void autoCreateJoins(TableNode[] tables, Hashtable map,
                                   Set ptables)
      {
         // Marks the graph changed, which also clears any SQL string. It then tries the strategies
         // in order and stops at the first one that reports a join: data-model partition, database
         // key relations, join manager, shared primary-key column names.
         setValueChanged(true);

         boolean addJoin = autoCreateJoinsOnModel(tables);

         if(!addJoin) {
            addJoin = autoCreateJoinsKeyRelations(tables);
         }

         if(!addJoin) {
            addJoin = autoCreateJoinsOtherJoins(tables);
         }

         if(!addJoin) {
            autoCreateJoins0(map, ptables);
         }
      }

      /**
       * Using auto creating join using the join information in the data model.
       * @return <tt>true</tt> if there are implicit joins created, otherwise
       * <tt>false</tt>.
       */
      private boolean autoCreateJoinsOnModel(TableNode[] links) {
         boolean addJoin = false;
         XDataModel dmodel = null;

         try {
            dmodel = repository.getDataModel(
               query.getDataSource().getName());
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         if(dmodel != null) {
            String[] tables = new String[links.length];
            Set tableSet = new HashSet();

            for(int i = 0; i < links.length; i++) {
               tables[i] = links[i].getName();
               tableSet.add(tables[i]);
            }

            // The query's named partition is used when one is set; otherwise a partition
            // containing all the table names is looked up. A named partition counts as success
            // even if none of its relationships apply, and that skips the later strategies.
            XPartition partition = getQuery().getPartition() != null ?
               dmodel.getPartition(getQuery().getPartition()) :
               JDBCUtil.findPartitionContaining(dmodel, tables);

            if(partition != null) {
               addJoin = getQuery().getPartition() != null;

               try {
                  Enumeration relations = partition.getRelationships();

                  while(relations.hasMoreElements()) {
                     XRelationship relationship =
                        (XRelationship) relations.nextElement();
                     String dependent = relationship.getDependentTable();
                     String independent =
                        relationship.getIndependentTable();

                     // A relationship applies only when both of its tables are in the query. The
                     // join is built from table names, not aliases.
                     if(tableSet.contains(dependent) &&
                        tableSet.contains(independent))
                     {
                        XExpression expr1 = new XExpression(dependent + "." +
                           relationship.getDependentColumn(), "Field");

                        XExpression expr2 = new XExpression(independent + "." +
                           relationship.getIndependentColumn(), "Field");
                        // automatically created joins always use the equal
                        // operator, whatever operator the data model uses
                        XJoin join = new XJoin(expr1, expr2, "=");
                        sql.addJoin(join);
                        addJoin = true;
                     }
                  }
               }
               catch(Exception ex) {
                  ReportLog.print(ex, ReportLog.ERROR);
               }
            }
         }

         return addJoin;
      }

      /**
       * Using an alternate method to find join key relations for autocreating
       * a join.
       * @return <tt>true</tt> if there are implicit joins created, otherwise
       * <tt>false</tt>.
       */
      private boolean autoCreateJoinsKeyRelations(TableNode[] links) {
         boolean addJoin = false;

         for(int i = 0; i < links.length; i++) {
            XNode node = (XNode) links[i].getUserObject();
            // The key-relation request type is set on the node kept as the user object, not on a
            // copy.
            node.setAttribute("type", "KEYRELATION");

            try {
               XNode keyNode = repository.getMetaData(session, xds, node);
               for(int j = 0; j < keyNode.getChildCount(); j++) {
                  XNode child = keyNode.getChild(j);
                  String pkColumn =
                     (String) child.getAttribute("pkColumnName");
                  String fkColumn = (String) child.getAttribute("fkColumnName");

                  if(pkColumn == null || fkColumn == null) {
                     continue;
                  }

                  // Each key row with both column names gives a join to every other table whose
                  // metadata name equals the row's foreign-key table. The join uses this table's
                  // alias with the primary-key column and the other table's alias with the
                  // foreign-key column.
                  for(int k = 0; k < links.length; k++) {
                     if(i == k) {
                        continue;
                     }

                     XNode tnode = (XNode) links[k].getUserObject();

                     if(tnode.getName().equals(child.getAttribute(
                       "fkTableName")))
                     {
                        String catalog = (String) node.getAttribute("catalog");
                        XExpression expr1 = new XExpression(links[i].getAlias()
                           + "." + pkColumn, "Field");

                        XExpression expr2 = new XExpression(links[k].getAlias()
                           + "." + fkColumn, "Field");

                        XJoin join = new XJoin(expr1, expr2, "=");
                        sql.addJoin(join);
                        addJoin = true;
                     }
                  }
               }
            }
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.WARNING);
            }
         }

         return addJoin;
      }

      /**
       * Find other joins in the JoinManager that should be part of the query.
       * @return <tt>true</tt> if there are implicit joins created, otherwise
       * <tt>false</tt>.
       */
      private boolean autoCreateJoinsOtherJoins(TableNode[] links) {
         boolean addJoin = false;
         JoinManager manager = JoinManager.getManager(query.getDataSource().getName());
         Set tableSet = new HashSet();

         for(int i = 0; i < links.length; i++) {
            tableSet.add(links[i].getName());
         }

         for(int i = 0; i < links.length; i++) {
            String table = links[i].getName();

            // Only tables new in this rebuild pull joins from the manager. A join is added as a
            // clone, and only when both of its table names are in the query.
            if(newTables.contains(links[i].getAlias())) {
               XJoin[] joins = manager.getJoins(table);

               for(int j = 0; j < joins.length; j++) {
                  if(tableSet.contains(joins[j].getTable1()) &&
                     tableSet.contains(joins[j].getTable2()))
                  {
                     sql.addJoin((XJoin) joins[j].clone());
                     addJoin = true;
                  }
               }
            }
         }

         return addJoin;
      }

      /**
       * Last fallback: it joins tables that share a column name that is a primary key in any of
       * them. For each such column, the first new table that has it is joined with "=" to every
       * other new table that has it, and to at most one existing table.
       */
      public void autoCreateJoins0(Hashtable tmap, Set ptables) {
         if(ptables.size() == 0) {
            return;
         }

         // remove all columns that are not primary keys
         Enumeration e = tmap.keys();

         // Columns that are not a primary key anywhere are removed from tmap, which is the
         // caller's map and changes in place.
         while(e.hasMoreElements()) {
            String field = (String) e.nextElement();

            if(!ptables.contains(field)) {
               tmap.remove(field);
            }
         }

         boolean newtable1;
         Enumeration e2 = tmap.keys();

         while(e2.hasMoreElements()) {
            String field = (String) e2.nextElement();

            Vector vec = (Vector) tmap.get(field);
            TableNode t1 = null;

            // join the first new table on this key to the other tables
            for(int i = 0; i < vec.size(); i++) {
               TableNode node = (TableNode) vec.elementAt(i);

               if(newTables.contains(node.getAlias())) {
                  t1 = node;
                  // t1 is taken out of the list so it is not joined to itself.
                  vec.remove(t1);
                  break;
               }
            }

            if(t1 == null) {
               continue;
            }

            newtable1 = false;

            // For example, if id is in existing A and B and in new C and D, t1 is C. The loop then
            // gives C.id = A.id, skips B because an existing table is already joined, and gives
            // C.id = D.id.
            for(int i = 0; i < vec.size(); i++) {
               TableNode t2 = (TableNode) vec.elementAt(i);

               // only one existing table is joined per key
               if(!newTables.contains(t2.getAlias())) {
                  if(newtable1) {
                     continue;
                  }
                  else {
                     newtable1 = true;
                  }
               }

               XJoin join = new XJoin(
                  new XExpression(t1.getAlias() + "." + field, "Field"),
                  new XExpression(t2.getAlias() + "." + field, "Field"),
                  "=");

               sql.addJoin(join);
            }
         }
      }

      /**
       * Check if an alias is valid.
       * @return false if has quote and not same as table name.
       */
      protected boolean isValidAlias(String alias) {
         // An alias containing the data source's quote string is rejected with a message, unless
         // the SQL table under that alias has exactly the alias text as its name. The quote is a
         // double quote when the helper defines none.
         SQLHelper helper = SQLHelper.getSQLHelper(xds);
         String quote = helper.getQuote() == null ? "\"" : helper.getQuote();

         Object name = sql.getTableName(alias);

         if(alias.indexOf(quote) != -1 && (name == null || !name.equals(alias))) {
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString("Found Quotes"));
            return false;
         }

         return true;
      }

      UniformSQL sql;
      XRepository repository;
      Object session;
      XNode root;
      XQuery query;
      JDBCDataSource xds;
      boolean changed;
      /**
       * Aliases seen for the first time in the current setTables pass; filled there and emptied at
       * its end.
       */
      Vector newTables = new Vector();
      /**
       * Aliases of the previous rebuild or of setSQL; updated by setTables and removeTable.
       */
      Vector oldTables = new Vector();
      /**
       * Maps each alias to its table name or subquery from the last rebuild, and is used to
       * resolve join aliases that no longer exist.
       */
      Hashtable tablemap = new Hashtable();
      boolean autoJoin = false; // for auto creating hidden xjoin
      /**
       * names, aliases, oldAliases, locations and scrollLocations share one index per table.
       * aliases follows renames, and oldAliases holds the aliases last written to the SQL.
       */
      Vector names = new Vector();
      Vector aliases = new Vector();
      Vector oldAliases = new Vector();
      Vector locations = new Vector();
      Vector scrollLocations = new Vector();
      /**
       * True only while renameTable runs the superclass rename.
       */
      boolean dummy = false;
   }

   private LinkGraph linkPane = new LinkGraph();
   /**
    * Set by setSQL; null until then or when it was given null.
    */
   private SQLDefinition osql; // original sql
}
