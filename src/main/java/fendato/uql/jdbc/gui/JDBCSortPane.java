/*
 * A Swing tab for editing the ORDER BY part of a UniformSQL: a tree of available fields sits
 * beside a list of sort fields, with two buttons to browse a field's data and to flip its
 * direction. populate builds the tree from the SQL's field aliases plus any database fields given
 * earlier, and fills the list from the SQL's order-by fields. Later list changes come back through
 * fireActionEvent, which writes the list order into the SQL while sync is true. setSQL keeps a
 * clone of the incoming definition in osql, and update hands the edited and original definitions
 * to JDBCUtil.fixUniformSQLSelection. setSession should come before setQuery, which reads the
 * session to load metadata.
 */
package fendato.uql.jdbc.gui;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.builder.VariableEntry;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.SQLDefinition;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.path.XSelection;
import fendato.uql.schema.UserVariable;
import fendato.uql.util.gui.TreeSelectPane;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * JDBCSortPane, the standard swing version of the JDBC sort tab
 * panel.
 */
class JDBCSortPane extends TreeSelectPane implements SQLPropertyPane {
   /**
    * Constructor.
    */
   public JDBCSortPane()
   {
      super(Catalog.getCatalog().getString("Available fields"),
            Catalog.getCatalog().getString("Sort fields"), 24);

      setIcons("/fendato/uql/jdbc/gui/images/" + "table.gif",
               "/fendato/uql/jdbc/gui/images/" + "column.gif");

      Catalog catalog = Catalog.getCatalog();

      // browseB and orderB are field initializers, which run after super() returns and before this
      // body, so they already exist here; the base constructor cannot see them.
      browseB.setPreferredSize(new Dimension(18, 18));
      orderB.setPreferredSize(new Dimension(18, 18));

      browseB.setName("BrowseSortColumn");
      orderB.setName("SortOrder");

      browseB.setToolTipText(catalog.getString("Browse Data"));
      orderB.setToolTipText(catalog.getString("Order"));

      browseB.setBorder(null);
      orderB.setBorder(null);

      // Both buttons go in row 0, at grid columns 5 and 6, with zero horizontal weight so that no
      // extra width goes to them.
      GridBagConstraints cons = new GridBagConstraints();
      cons.insets = new Insets(1, 1, 1, 1);
      cons.weightx = 0;
      cons.gridx = 5;
      cons.gridy = 0;

      add(browseB, cons);

      cons = new GridBagConstraints();
      cons.insets = new Insets(1, 1, 1, 1);
      cons.weightx = 0;
      cons.gridx = 6;
      cons.gridy = 0;

      add(orderB, cons);

      setSelectLeafOnly(true);
      // Button state follows the list selection from the start; with no selected item both buttons
      // are disabled.
      setButtonsEnabled();

      browseB.addActionListener(browseListener);
      addListSelectionListener(selectListener);
      orderB.addActionListener(orderListener);
   }

   /**
    * Browses the data of the selected sort field. If the data source needs connection parameters,
    * the user is asked for them first, and cancelling ends the action. repository and xds come
    * from setQuery; if they were never set, the exception lands in the catch below and is logged
    * like any other failure.
    */
   ActionListener browseListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         XNode sel = (XNode) getSelectedValue();

         if(sel == null) {
            return;
         }

         try {
            UserVariable[] vars = repository.
               getConnectionParameters(getSession(), ":" + xds.getName());
            // Stays null when the data source has no connection parameters, and browseData then
            // receives null.
            VariableTable vtable = null;

            if(vars != null && vars.length > 0) {
               vtable = VariableEntry.show(Common2D.findFrame(JDBCSortPane.this), vars);

               // canceled?
               if(vtable == null) {
                  return;
               }
            }

            XSelection sels = ((UniformSQL) sql).getSelection();
            String name = sel.getName();
            // A name with no alias in the selection gets null here and is used as is; a name with
            // an alias is replaced by the alias.
            String alias = sels.getAliasColumn(name);

            if(alias != null) {
               name = alias;
            }

            JDBCFieldsPane.browseData(name, xds, sql, vtable, Common2D.findFrame(JDBCSortPane.this));
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }
   };

   /**
    * Get selected list cell renderer.
    */
   protected ListCellRenderer getSelectedListRenderer() {
      // The direction icon is read from the SQL on each paint, not from the node. It shows
      // descending only for "desc" in any letter case, and ascending otherwise, including a field
      // with no stored order (null).
      return new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object value, int index,
                                                       boolean isSelected, boolean cellHasFocus)
         {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
                                                                       isSelected, cellHasFocus);
            JPanel panel = new JPanel();

            // Left-aligned, with a 10 pixel gap between the icon and the text and no vertical gap.
            panel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
            panel.setOpaque(true);

            ImageIcon colIcon;
            String field = ((XNode) value).getName();
            String dir = ((UniformSQL) sql).getOrderBy(field);

            if("desc".equalsIgnoreCase(dir)) {
               colIcon = colDescIcon;
            }
            else {
               colIcon = colAscIcon;
            }

            JLabel iconLabel  = new JLabel(colIcon);
            iconLabel.setPreferredSize(new Dimension(11, 13));
            panel.add(iconLabel);

            String valStr = value == null ? "" : value.toString();
            JLabel cellLabel = new JLabel(valStr);
            panel.add(cellLabel);

            if(isSelected) {
               panel.setBackground(list.getSelectionBackground());
               panel.setForeground(list.getSelectionForeground());
               iconLabel.setBackground(list.getSelectionBackground());
               iconLabel.setForeground(list.getSelectionForeground());
               cellLabel.setBackground(list.getSelectionBackground());
               cellLabel.setForeground(list.getSelectionForeground());
            }
            else {
               panel.setBackground(list.getBackground());
               panel.setForeground(list.getForeground());
               iconLabel.setBackground(list.getBackground());
               iconLabel.setForeground(list.getForeground());
               cellLabel.setBackground(list.getBackground());
               cellLabel.setForeground(list.getForeground());
            }

            return panel;
         }
      };
   }

   /**
    * Stored only; it shows up as the second branch of the tree at the next populate.
    */
   public void setDatabaseFields(XNode root) {
      this.dbfields = root;
   }

   /**
    * Builds one new node per order-by field, named by its toString and kept in the same order; a
    * null element throws NullPointerException.
    */
   public XNode[] sortFieldToNode(Object[] fields) {
      XNode[] sortfields = new XNode[fields.length];

      for(int i = 0; i < fields.length; i++) {
         sortfields[i] = new XNode(fields[i].toString());
      }

      return sortfields;
   }

   public void populate() {
      // Turned off so that events fired by the base pane while the list is rebuilt do not rewrite
      // the SQL's order-by through fireActionEvent.
      sync = false;

      XNode tree = JDBCUtil.createFieldAliasTree((UniformSQL) sql);
      XNode root = new XNode("All");

      // Empty branches are left out, so an SQL with no aliases and no database fields yields a
      // lone "All" root.
      if(tree.getChildCount() > 0) {
         root.addChild(tree);
      }

      if(dbfields != null && dbfields.getChildCount() > 0) {
         root.addChild(dbfields);
      }

      setRoot(root);

      Object[] fields = ((UniformSQL) sql).getOrderByFields();
      // Reset so the first selection after a repopulate is not taken for a reselection of the old
      // name.
      selectFields = "";

      super.removeAllNodes();

      if(fields != null) {
         super.addNodes(sortFieldToNode(fields));
      }

      sync = true;
   }

   public boolean verify() {
      return verify(true);
   }

   /**
    * Try to verify selections.
    * @return true if succeeded, false otherwise.
    */
   public boolean verify(boolean popup) {
      // No checks are made; update therefore never returns false.
      return true;
   }

   public boolean update() {
      return update(true);
   }

   public boolean update(boolean popup) {
      if(!verify(popup)) {
         return false;
      }

      // Compares the edited definition with the clone taken in setSQL.
      JDBCUtil.fixUniformSQLSelection(getSQL(), osql);
      return true;
   }

   ListSelectionListener selectListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         // Intermediate drag events and a reselection of the same name are ignored. An empty
         // selection clears the selected field and disables the buttons.
         if(e != null && e.getValueIsAdjusting()) {
            return;
         }

         XNode item = (XNode) getSelectedValue();

         if(item == null) {
            selectFields = "";
            setButtonsEnabled();
            return;
         }

         if(selectFields.equals(item.getName())) {
            return;
         }

         selectFields = item.getName();
         setButtonsEnabled();
      }
   };

   ActionListener orderListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(selectFields.length() > 0) {
            // "desc" in any letter case becomes "asc"; any other value, including null, becomes
            // "desc".
            String order = "desc".equalsIgnoreCase(((UniformSQL) sql).getOrderBy(selectFields)) ?
               "asc" : "desc";

            ((UniformSQL) sql).setOrderBy(selectFields, order);
            // The row's icon comes from the SQL, not from the node, so the selected row is set
            // again after its direction changes.
            setListItem(getSelectedIndex(), getSelectedValue());
            setValueChanged(true);
         }
      }
   };

   /**
    * Set sql definition.
    */
   public void setSQL(SQLDefinition sql) {
      // The clone is the baseline that update compares against; a null definition leaves no
      // baseline.
      this.osql = (sql == null) ? null : (SQLDefinition) sql.clone();

      this.sql = sql;
   }

   /**
    * Get sql definition.
    */
   public SQLDefinition getSQL() {
      return sql;
   }

   /**
    * Set query.
    */
   public void setQuery(XQuery query) {
      // Any failure here is swallowed, including a data source that is not a JDBCDataSource, which
      // leaves xds and repository at their old values. Metadata becomes the root only when no root
      // exists yet, and the lookup uses the current session.
      this.query = query;

      try {
         xds = (JDBCDataSource) getQuery().getDataSource();
         repository = XFactory.getRepository();

         if(getRoot() == null) {
            setRoot(repository.getMetaData(session, xds, null));
         }
      }
      catch(Exception e) {
      }
   }

   /**
    * Get query.
    */
   public XQuery getQuery() {
      return query;
   }

   /**
    * Set session.
    */
   public void setSession(Object session) {
      this.session = session;
   }

   /**
    * Get session.
    */
   public Object getSession() {
      return session;
   }

   /**
    * Return true if the value of this panel has been changed.
    */
   public boolean isValueChanged() {
      return changed;
   }

   /**
    * Set whether the value of this panel has been changed.
    */
   public void setValueChanged(boolean changed) {
      this.changed = changed;

      // Any stored SQL text is dropped whenever a change is recorded.
      if(changed && sql != null) {
         ((UniformSQL) sql).setSQLString(null);
      }

      // The old value is always false, so calling with false fires nothing: PropertyChangeSupport
      // skips events whose old and new values are equal.
      firePropertyChange("modified", false, changed);
   }

   /**
    * Check if tab is enabled.
    * The tab is enabled only if current sql is a UniformSQL, and
    * the sql has selection and tables.
    */
   public boolean isTabEnabled() {
      // The instanceof test comes first, so a null or non-uniform definition returns false before
      // any cast.
      return sql instanceof UniformSQL &&
         sql.getSelection().getColumnCount() > 0 &&
         ((UniformSQL) sql).getTableCount() > 0;
   }

   /**
    * Get an XNode tree corresponding to the specified XNode tree with table
    * or alias names replaced by table aliases.
    * @param root the specified original tree.
    * @return the tree corresponding to root with table or alias names
    * replaced by aliases.
    */
   public XNode getNode(XNode root) {
      return JDBCUtil.translateNode(root, (UniformSQL) sql, xds);
   }

   /**
    * Fire an action event.
    * @param cmd action command.
    */
   protected void fireActionEvent(final String cmd) {
      super.fireActionEvent(cmd);

      // False only while populate runs, so a rebuild does not mark the panel as changed.
      if(sync) {
         // save the list order to the sql first
         regenOrderByList();
         setButtonsEnabled();

         XNode item = (XNode) getSelectedValue();
         // Resyncs the tracked name with the list, which may have moved or lost the selection.
         selectFields = item == null ? "" : item.getName();
         setValueChanged(true);
      }
   }

   /**
    * Save the order by list to SQL and initialize the order to
    * ascending if the fields are just added to the order by list.
    */
   private void regenOrderByList() {
      // Rewrites the order-by fields in the list's current order. Example: list [b, a] with a
      // already "desc" and b new gives fields [b, a] and orders ["asc", "desc"]. Fields no longer
      // in the list lose their order.
      XNode[] items = getListNodes();
      String[] fields = new String[items.length];
      String[] orders = new String[items.length];

      // All directions are read before the SQL's order-by is cleared, since clearing first would
      // lose them.
      for(int i = 0; i < items.length; i++) {
         fields[i] = items[i].getName();
         orders[i] = ((UniformSQL) sql).getOrderBy(fields[i]);

         if(orders[i] == null) {
            orders[i] = "asc";
         }
      }

      ((UniformSQL) sql).removeAllOrderByFields();

      for(int i = 0; i < items.length; i++) {
         ((UniformSQL) sql).setOrderBy(fields[i], orders[i]);
      }
   }

   private void setButtonsEnabled() {
      // Both buttons act on one selected sort field, so both are enabled exactly when one is
      // selected.
      XNode item = (XNode) getSelectedValue();

      orderB.setEnabled(item != null);
      browseB.setEnabled(item != null);
   }

   static String browseres = "/fendato/uql/util/gui/images/browsedata.gif";
   static String sortgif = "/fendato/report/design/images/sort.gif";
   static ImageIcon columnIcon =
      new ImageIcon(JDBCSortPane.class.getResource("/fendato/report/design/images/column.gif"));
   static ImageIcon colAscIcon =
      new ImageIcon(JDBCSortPane.class.getResource("/fendato/report/design/images/col_asc.gif"));
   static ImageIcon colDescIcon =
      new ImageIcon(JDBCSortPane.class.getResource("/fendato/report/design/images/col_desc.gif"));

   private JButton browseB =
      new JButton(new ImageIcon(getClass().getResource(browseres)));
   private JButton orderB =
      new JButton(new ImageIcon(getClass().getResource(sortgif)));
   private boolean changed = false;
   /**
    * Starts true so that list edits made after construction reach the SQL.
    */
   private boolean sync = true;

   // do not assume that the object is a XNode!
   private Object session;
   private XQuery query;
   private SQLDefinition sql;
   private SQLDefinition osql;
   private JDBCDataSource xds;
   private XRepository repository;
   /**
    * Null until setDatabaseFields is called; populate then shows only the alias branch.
    */
   private XNode dbfields = null;
   /**
    * Name of the selected sort-list node, where the empty string means none; orderListener acts
    * only when it is non-empty.
    */
   private String selectFields = "";
}
