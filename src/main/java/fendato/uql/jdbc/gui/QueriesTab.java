/*
 * Hosts the JDBC query editor as bottom tabs: a main QueryTab at index 0, any subquery QueryTabs
 * after it, and a free-form SQL pane and a preview pane as the last two tabs, so loops bounded by
 * getTabCount() - 2 visit only the QueryTabs. setQuery, setSQL and setSession pass the query, the
 * shared UniformSQL and the session to every tab, and populate and update copy data between that
 * UniformSQL and the panes. A tab change listener writes back the tab being left before another is
 * shown. It also guards switching from the SQL text back to the visual designer when the text
 * cannot be parsed or would lose information. Tables dropped onto the main link graph are added to
 * the selected query's SQL under unique aliases.
 */
package fendato.uql.jdbc.gui;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.builder.XBuildRuntime;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.SQLHelper;
import fendato.uql.jdbc.SelectTable;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.util.SQLTypes;
import fendato.uql.util.gui.XJTableNodeModel;
import fendato.uql.util.gui.XNodeTransferable;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

class QueriesTab extends JTabbedPane implements SubqueryProperty {
   public QueriesTab() {
      catalog = Catalog.getCatalog();
      setTabPlacement(JTabbedPane.BOTTOM);
      // The QueryTab kept at index 0; it is the drop target for tables and the tab whose pane
      // verify() checks.
      mainTab = new QueryTab();

      add(catalog.getString("Main Query"), mainTab);
      // These two panes must stay the last tabs; other code finds them as getTabCount() - 2 and
      // getTabCount() - 1.
      add(catalog.getString("SQL String"), freeformSQLPane);
      add(catalog.getString("Preview"), previewPane);
      setSelectedIndex(0);
      // Set by hand because the change listener is not yet attached and would not record this
      // selection.
      currentIndex = 0;

      // Attached only after the initial selection, so building the tabs triggers no update or
      // populate.
      addChangeListener(changeListener);
      mainTab.addDropTargetListener(dropTargetListener);
   }

   public void setQuery(XQuery query) {
      this.xquery = (JDBCQuery)query;

      // Stops before the last two tabs, so only QueryTab instances are cast.
      for(int i = 0; i < getTabCount() - 2; i++) {
         ((QueryTab)getComponentAt(i)).setQuery(this.xquery);
      }

      freeformSQLPane.setQuery(this.xquery);
      previewPane.reset();

      // The listener is detached while subquery tabs are removed and tab 0 is reselected, so it
      // does not try to update a discarded tab or parse the old SQL.
      removeChangeListener(changeListener);
      removeAllSubQueryTabs();
      setSelectedIndex(0);
      currentIndex = 0;
      addChangeListener(changeListener);
   }

   public XQuery getQuery() {
      return this.xquery;
   }

   public void setSQL(UniformSQL sql) {
      this.sql = sql;

      for(int i = 0; i < getTabCount() - 2; i++) {
         ((QueryTab)getComponentAt(i)).setSQL(sql);
      }

      freeformSQLPane.setSQL(sql);
      removeChangeListener(changeListener);

      // Raw SQL text opens on index 1, which is the SQL String tab only while no subquery tabs
      // exist.
      if(sql.hasSQLString()) {
         setSelectedIndex(1);
      }
      else {
         setSelectedIndex(0);
      }

      // Synced by hand because the detached listener does not record this switch.
      currentIndex = getSelectedIndex();
      addChangeListener(changeListener);
   }

   public UniformSQL getSQL() {
      return this.sql;
   }

   public void populate() {
      for(int i = 0; i < getTabCount() - 2; i++) {
         ((QueryTab)getComponentAt(i)).populate();
      }

      freeformSQLPane.populate();
   }

   public boolean update() {
      return update(true);
   }

   public boolean update(boolean showMessage) {
      if(!verify(showMessage)) {
         return false;
      }

      // Walks the QueryTabs from the last one down to the main tab and stops at the first failure,
      // which that tab's own update leaves selected.
      for(int i = getTabCount() - 3; i >= 0; i--) {
         if(!((QueryTab)getComponentAt(i)).update(showMessage)) {
            return false;
         }
      }

      // The free-form text is written into the SQL only when the pane is showing and it was edited
      // or the query is in SQL-string mode; the result of that update does not change the return
      // value.
      if(freeformSQLPane.isVisible() &&
         (freeformSQLPane.isValueChanged() || this.sql.hasSQLString()))
      {
         freeformSQLPane.update(showMessage);
      }

      return true;
   }

   public boolean verify() {
      return verify(true);
   }

   public boolean verify(boolean showMessage) {
      // Only the main tab's current pane is checked; subquery tabs are not verified here.
      if(!mainTab.verify(showMessage)) {
         return false;
      }

      if(sql == null) {
         if(showMessage) {
            GuiTool.showMessageDialog(
               this,
               catalog.getString("designer.queriesTab.notSpecifyQuery"),
               catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
         }

         return false;
      }

      return true;
   }

   public void addTableNodes(XNode[] nodes, Point loc) {
      changed = true;

      // When SQL String or Preview is selected, the tables go to the main tab instead.
      QueryTab selqt = getSelectedIndex() >= getTabCount() - 2 ? mainTab :
         (QueryTab) getSelectedComponent();
      // Clearing the string takes the query out of free-form mode, so the visual definition built
      // below is the one that counts.
      sql.setSQLString(null);
      selqt.update();
      setSelectedComponent(selqt);
      selqt.setSelectedTab(catalog.getString(QueryTab.LABEL_LINKS));

      for(int i = 0; i < nodes.length; i++) {
         // Each array entry is replaced by a clone so the attribute change leaves the dragged node
         // alone; the caller's array ends up holding the clones.
         nodes[i] = (XNode) nodes[i].clone();
         nodes[i].setAttribute("fixquote", "false");

         String qn = SQLTypes
            .getSQLTypes((JDBCDataSource) xquery.getDataSource())
            .getQualifiedName(nodes[i], (JDBCDataSource) xquery.getDataSource());
         String alias = qn;

         // pick an unused alias when the table is already in the query
         if(selqt.getSQL().getTableIndex(alias) >= 0) {
            // Suffixes count up from 1 until a name is free; with ORDERS and ORDERS1 already
            // present, the alias becomes ORDERS2 while the table name stays ORDERS.
            int jj = 1;

            for(jj = 1; jj > 0; jj++) {
               if(selqt.getSQL().getTableIndex(qn + jj) < 0) {
                  alias = qn + jj;
                  break;
               }
            }
         }

         SelectTable table = selqt.getSQL().addTable(alias, qn, loc, null);
         table.setCatalog(nodes[i].getAttribute("catalog"));
         table.setSchema(nodes[i].getAttribute("schema"));

         // Each further table is placed 150 pixels right of the previous one; with no location,
         // every table is added without one.
         if(loc != null) {
            loc = new Point(loc.x + 150, loc.y);
         }
      }

      selqt.getSQL().removeAllFields();
      // dropped tables are joined as the data model, key relations or other queries join them
      selqt.setAutoJoin(true);

      // Reloads every tab from the changed SQL.
      populate();
   }

   /**
    * Edit a subquery.
    */
   public void editSubquery(final UniformSQL sql) {
      // Starts at 1 to skip the main query; a subquery already open in a tab, matched by identity,
      // is just selected.
      for(int i = 1; i < getTabCount() - 2; i++) {
         if(((QueryTab) getComponentAt(i)).getSQL() == sql) {
            setSelectedIndex(i);
            return;
         }
      }

      try {
         final JDBCSubqueryWizard subWizard = new JDBCSubqueryWizard();
         subWizard.setSession(getSession());
         subWizard.setQuery(getQuery());
         // The wizard edits a copy, and the original UniformSQL is overwritten with the result
         // only when the wizard's action fires.
         subWizard.setSQL(new UniformSQL(sql));
         subWizard.setTitle(catalog.getString(
            "designer.qb.queriesTab.subQuery", new Integer(subNum)));
         subWizard.show(Common2D.findFrame(this), new ActionListener() {
               public void actionPerformed(ActionEvent evt) {
                  subWizard.update();
                  sql.read((UniformSQL) subWizard.getSQL());
               }
            });
      }
      catch(Exception e) {
         // Setup failures are logged and not rethrown.
         ReportLog.print(e, ReportLog.ERROR);
      }
   }

   public void preview(TableModel data) {
      previewPane.preview(data);
      setSelectedComponent(previewPane);
   }

   public boolean isValueChanged() {
      // Outside SQL-string mode, the QueryTab on screen is updated first so its unsaved pane edits
      // are counted.
      if(!sql.hasSQLString() && currentIndex < getTabCount() - 2) {
         QueryTab querytab = (QueryTab) getComponentAt(currentIndex);
         querytab.update();
      }

      if(freeformSQLPane.isValueChanged()) {
         changed = true;
      }

      // The flag is sticky: once true, it stays true until setValueChanged(false).
      if(changed) {
         return true;
      }

      // A change reported by any QueryTab also sets the flag.
      for(int i = 0; i < getTabCount() - 2; i++) {
         if(((QueryTab) getComponentAt(i)).isValueChanged()) {
            changed = true;
            return true;
         }
      }

      return false;
   }

   public void setValueChanged(boolean b) {
      changed = b;
      freeformSQLPane.setValueChanged(b);

      // Only a reset reaches the QueryTabs; passing true marks just this container and the
      // free-form pane.
      if(!b) {
         for(int i = 0; i < getTabCount() - 2; i++) {
            ((QueryTab)getComponentAt(i)).setValueChanged(false);
         }
      }
   }

   public void setSession(Object session) {
      this.session = session;

      for(int i = 0; i < getTabCount() - 2; i++) {
         QueryTab tab = (QueryTab) getComponentAt(i);

         tab.setSession(session);
      }

      freeformSQLPane.setSession(session);
   }

   public Object getSession() {
      return this.session;
   }

   private void removeAllSubQueryTabs() {
      // A count of 3 means only main, SQL String and Preview remain; each pass removes index 1,
      // the first subquery tab.
      while(getTabCount() > 3) {
         remove(1);
      }
   }

   /**
    * Runs after the selection has already changed, while currentIndex still holds the tab being
    * left.
    */
   ChangeListener changeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
         // Any selection other than Preview calls XJTableNodeModel.cancel().
         if(getSelectedIndex() < getTabCount() - 1) {
            XJTableNodeModel.cancel();
         }

         XBuildRuntime.getRuntime().setStatus(" ");

         // When leaving a QueryTab whose pane fails to update, the old tab is reselected with the
         // listener detached, so the revert does not re-enter this method.
         if(currentIndex >= 0 && currentIndex < getTabCount() - 2) {
            QueryTab querytab = (QueryTab) getComponentAt(currentIndex);

            if(!querytab.update()) {
               removeChangeListener(changeListener);
               setSelectedIndex(currentIndex);
               addChangeListener(changeListener);
               return;
            }
         }
         else if(currentIndex >= getTabCount() - 2 &&
            (freeformSQLPane.isValueChanged() ||
            !sql.isParseSQL() ||
            sql.getParseResult() != UniformSQL.PARSE_SUCCESS))
         {
            // Reached when leaving SQL String or Preview while the text was edited or the SQL is
            // not successfully parsed; edited text is written into the SQL first and the query is
            // marked changed.
            if(freeformSQLPane.isValueChanged()) {
               freeformSQLPane.update();
               setValueChanged(true);
            }

            // A string not yet parsed (PARSE_INIT) is parsed now, and changed is then cleared,
            // including any mark set just above.
            if(sql.isParseSQL() && sql.getParseResult() == UniformSQL.PARSE_INIT
               && sql.hasSQLString()) {
               sql.parse(sql.getSQLString());
               changed = false;
            }

            // The extra checks apply only when the target is the main tab.
            if(getSelectedIndex() == 0) {
               // True means the switch is refused and SQL String is reselected.
               boolean sure = false;

               if(sql.isParseSQL() && sql.hasSQLString() &&
                  sql.getParseResult() == UniformSQL.PARSE_SUCCESS)
               {
                  // generate sql and compare with original sql
                  fendato.uql.jdbc.SQLHelper helper = SQLHelper.getSQLHelper(sql);

                  // Regenerating SQL from the parsed structure and comparing the two without
                  // whitespace finds text the designer cannot represent; "select a,b from t" and
                  // "select a, b from t" count as equal. Any answer but Yes keeps the user on SQL
                  // String.
                  if(!equalsIgnoreSpace(sql.getSQLString(),
                     helper.generateSentence()))
                  {
                     String msg = catalog.getString("designer.qb.infoLost");

                     if(GuiTool.showConfirmDialog(QueriesTab.this, msg,
                        catalog.getString("Confirm"), JOptionPane.YES_NO_OPTION)
                        != JOptionPane.YES_OPTION)
                     {
                        sure = true;
                     }
                  }
               }

               // Only the first check that applies acts: a failed verify or unparsed SQL refuses
               // the switch, while a parse failure shows an error and reloads the text pane but
               // still lets the switch proceed.
               if(!sure && !verify()) {
                  sure = true;
               }
               else if(!sure && !sql.isParseSQL()) {
                  GuiTool.showMessageDialog(QueriesTab.this,
                     catalog.getString("designer.qb.switchNoParseSql"));
                  sure = true;
               }
               else if(!sure && sql.getParseResult() != UniformSQL.PARSE_SUCCESS) {
                  String errMsg =
                     (sql.getParseResult() == UniformSQL.PARSE_PARTIALLY) ?
                     catalog.getString("designer.qb.query.parseSqlString") : "";
                  GuiTool.showMessageDialog(QueriesTab.this, catalog.getString(
                     "designer.qb.query.errFound") + errMsg,
                     catalog.getString("designer.qb.common.errParsingSql"),
                     JOptionPane.ERROR_MESSAGE);
                  freeformSQLPane.populate();
               }

               // Jumps to getTabCount() - 2, the SQL String tab, with this listener detached.
               if(sure) {
                  removeChangeListener(this);
                  setSelectedIndex(getTabCount() - 2);
                  addChangeListener(this);
                  return;
               }
            }
         }

         // After recording the new tab, SQL String reloads only its own pane; any other tab
         // reloads every pane.
         currentIndex = getSelectedIndex();

         if(currentIndex == getTabCount() - 2) {
            freeformSQLPane.populate();
         }
         else {
            populate();
         }
      }
   };

   // Determines whether two strings are equal, ignoring whitespace characters.
   private boolean equalsIgnoreSpace(String str1, String str2) {
      // Whitespace is dropped everywhere, including inside quoted literals.
      str1 = stripSpace(str1);
      str2 = stripSpace(str2);

      return str1.equals(str2);
   }

   // Strip whitespace characters from a string.
   private String stripSpace(String str1) {
      StringBuffer sb1 = new StringBuffer();

      for(int i = 0; i < str1.length(); i++) {
         if(!Character.isWhitespace(str1.charAt(i))) {
            sb1.append(str1.charAt(i));
         }
      }

      return sb1.toString();
   }

   DropTargetListener dropTargetListener = new DropTargetListener() {
      public void dragEnter(DropTargetDragEvent e) {
         // Every drag is offered a copy action whatever it carries; the content is filtered only
         // in drop.
         e.acceptDrag(DnDConstants.ACTION_COPY);
      }

      public void dragOver(DropTargetDragEvent e) {
      }

      public void dropActionChanged(DropTargetDragEvent e) {
      }

      public void dragExit(DropTargetEvent e) {
      }

      public void drop(DropTargetDropEvent e) {
         try {
            Transferable transferable = e.getTransferable();

            // A drop without the node flavor returns without accepting or rejecting it.
            if(!transferable.isDataFlavorSupported(XNodeTransferable.xnodeFlavor)) {
               return;
            }

            LinkedList xnodes = (LinkedList)
               transferable.getTransferData(XNodeTransferable.xnodeFlavor);

            // Only the first dragged node is tested for a procedure type.
            XNode n2 = (XNode) xnodes.getFirst();

            if(n2 != null && n2.getAttribute("type") != null
               && n2.getAttribute("type").equals("PROCEDURE"))
            {
               // stored procedures are rejected
               e.rejectDrop();
               return;
            }

            // Nodes that have children are removed; walking backwards keeps the indices of
            // unvisited nodes stable, so [tableA, folder, tableB] becomes [tableA, tableB].
            for(int i = xnodes.size() - 1; i >= 0; i--) {
               XNode node = (XNode) xnodes.get(i);

               if(node.getChildCount() > 0) {
                  xnodes.remove(i);
               }
            }

            if(xnodes.isEmpty()) {
               e.rejectDrop();
               return;
            }

            XNode[] nodes = (XNode[]) xnodes.toArray(new XNode[xnodes.size()]);
            // The drop point becomes the position of the first added table.
            addTableNodes(nodes, e.getLocation());
         }
         catch(UnsupportedFlavorException e2) {
            // Failures reading the data or adding the tables are logged and the drop is rejected.
            ReportLog.print(e2, ReportLog.ERROR);
            e.rejectDrop();
         } // end try-catch
         catch(Exception e1) {
            ReportLog.print(e1, ReportLog.ERROR);
            e.rejectDrop();
         } // end try-catch
      }
   }; // end of anonymous inner class
   /**
    * Starts as an empty UniformSQL and is replaced by setSQL; verify treats null as no query
    * chosen.
    */
   private UniformSQL sql = new UniformSQL();
   private QueryTab mainTab;
   private FreeformSQLPane freeformSQLPane = new FreeformSQLPane();
   private JDBCPreviewPane previewPane = new JDBCPreviewPane();
   /**
    * Number shown in the subquery wizard's title.
    */
   private int subNum = 1;
   /**
    * Index of the tab shown before the latest change, compared against getTabCount() - 2 to tell
    * QueryTabs from the last two tabs.
    */
   private int currentIndex;
   private int delTab;
   /**
    * Sticky modified flag read by isValueChanged.
    */
   private boolean changed;
   private JDBCQuery xquery;
   private Object session;
   private Catalog catalog = null;
}
