/*
 * Shows the data source's tables as a tree on the left and a QueriesTab editor on the right.
 * setQuery loads the tree from the repository meta data and hands the query's UniformSQL to the
 * tab. getQuery writes the tab's SQL back into the same query object. The change flag and
 * validation both live in the tab.
 */
package fendato.uql.jdbc.gui;

import fendato.uql.VariableTable;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.XTableNode;
import fendato.uql.builder.QueryProperty;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.util.gui.XJTableNodeModel;
import fendato.uql.util.gui.XNodeTree;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The property pane of a JDBC query: the tables of its data source, dragged onto the links
 * graph, beside the query's tabs (main query, sub-queries, SQL string, preview).
 */
public class JDBCQueryProperty extends QueryProperty {
   public JDBCQueryProperty() {
      setLayout(new BorderLayout());
      tables.enableDnD();
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
         new JScrollPane(tables), queries);
      split.setDividerLocation(180);
      add(split, BorderLayout.CENTER);
   }

   public void setSession(Object session) {
      super.setSession(session);
      queries.setSession(session);
   }

   public void setQuery(XQuery query) {
      // The query passed in must be a JDBCQuery, or the cast throws.
      this.query = (JDBCQuery) query;

      try {
         tables.setRoot(XFactory.getRepository().getMetaData(getSession(),
            query.getDataSource(), null));
      }
      catch(Exception ex) {
         // A meta data failure only shows a message; the tab is still filled below.
         GuiTool.showMessageDialog(this, ex.getMessage());
      }

      queries.setQuery(query);
      // Any other kind of definition is edited as a new empty UniformSQL, which replaces the
      // query's definition when getQuery runs.
      queries.setSQL(this.query.getSQLDefinition() instanceof UniformSQL ?
         (UniformSQL) this.query.getSQLDefinition() : new UniformSQL());
      queries.populate();
      // Cleared after populate, so loading a query does not count as a user change.
      queries.setValueChanged(false);
   }

   public XQuery getQuery() {
      // The result of the update is ignored, so getQuery returns the query even when the edits
      // fail validation.
      queries.update(false);
      query.setSQLDefinition(queries.getSQL());
      return query;
   }

   public boolean verify(boolean showWarning) {
      return queries.update(showWarning);
   }

   public boolean isValueChanged() {
      return queries.isValueChanged();
   }

   public void setValueChanged(boolean changed) {
      queries.setValueChanged(changed);
   }

   /**
    * Run the query and show its rows in the preview tab.
    */
   public void preview() {
      if(verify(true)) {
         try {
            XTableNode table = (XTableNode) XFactory.getRepository().execute(getSession(),
               getQuery(), new VariableTable(), true);
            queries.preview(new XJTableNodeModel(table, this));
         }
         catch(Exception ex) {
            GuiTool.showMessageDialog(this, ex.getMessage());
         }
      }
   }

   private final XNodeTree tables = new XNodeTree();
   private final QueriesTab queries = new QueriesTab();
   private JDBCQuery query;
}
