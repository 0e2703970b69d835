/*
 * Swing panel that edits the column list of a JDBC query's SQL definition. It shows a tree of the
 * SQL's tables and subquery aliases, a list of selected fields, and an editor for the selected
 * field's alias, column type, distinct flag, drill and format info. populate() rebuilds the tree
 * and list from the SQL with the list, selection and action listeners detached. Those listeners
 * then write each user change back into the SQL's XSelection and call setValueChanged, which fires
 * a "modified" property change. A Vector of per-row XMetaInfo (metamap) is kept index-aligned with
 * the list. setQuery must run before populate, because the tree build needs the data source, SQL
 * types, repository and metadata root it sets up.
 */
package fendato.uql.jdbc.gui;

import fendato.grid.editor.DefaultEditor;
import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XDrillInfo;
import fendato.uql.XFactory;
import fendato.uql.XFormatInfo;
import fendato.uql.XMetaInfo;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.builder.VariableEntry;
import fendato.uql.erm.gui.FormatDialog;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCHandler;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.JDBCSelection;
import fendato.uql.jdbc.JDBCTableNode;
import fendato.uql.jdbc.ProcedureSQL;
import fendato.uql.jdbc.SQLDefinition;
import fendato.uql.jdbc.SQLHelper;
import fendato.uql.jdbc.SelectTable;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XField;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.jdbc.util.SQLTypes;
import fendato.uql.path.XSelection;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.TableWrapper;
import fendato.uql.util.XUtil;
import fendato.uql.util.gui.AutoDrillDialog;
import fendato.uql.util.gui.FieldsPane;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreeModel;

/**
 * JDBCFieldsPane is the panel for modifying fields in the current query.
 *
 */
class JDBCFieldsPane extends FieldsPane implements SQLPropertyPane {
   /**
    * Create a fields pan with one field at a time.
    */
   public JDBCFieldsPane() {
      // Delegates with extended set to true, so the auto drill and format rows are also laid out
      // in the field editor.
      this(true);
   }

   /**
    * Create a fields pan with one field at a time.
    */
   public JDBCFieldsPane(boolean extended) {
      // addEB, editEB, typeCom and distinctCB are assigned only in layoutElements and the
      // FieldEditor it builds, so the lines below depend on those having run by the time this call
      // returns.
      super(true, 2, extended);
      // Duplicate entries are accepted in the list; fieldAddAction shows its no-duplicate message
      // only if this is later switched off.
      setAllowDuplicate(true);

      addEB.setName("AddExpression");
      editEB.setName("EditExpression");
      typeCom.setName("ColumnType");
      distinctCB.setName("DistinctOnly");
      // The listener fields are instance initializers, which Java runs after the superclass
      // constructor returns, so they are ready to register here.
      addActionListener(fieldModifyListener);

      addEB.addActionListener(fieldAddAction);

      editEB.addActionListener(editListener);
      distinctCB.addActionListener(distinctListener);
      typeCom.addItemListener(typeComListener);
      // These same listener objects are removed and re-added by populate(), so the references must
      // stay stable for the pane's lifetime.
      super.addListSelectionListener(selectListener);
      super.addListDataListener(dataListener);
   }

   @Override
   protected void layoutElements(boolean extended) {
      // Builds the type combo, the two expression buttons, a right-aligned button row, and two
      // editor panels that share one grid cell; setEnabled decides which of the two is visible.
      Catalog catalog = Catalog.getCatalog();
      // Each entry serves both as the value update() and typeComListener store into the selection
      // and, through the renderer below, as the catalog key for the text shown.
      type = new String[] {"integer", "string", "long", "float", "double",
                       "date", "boolean", "char", "byte", "short",
                       "timeInstant", "time", "enum", "userDefined"};
      typeCom = new JComboBox<>(type);
      addEB = new JButton(
         new ImageIcon(getClass().getResource(addexpres)));
      editEB = new JButton(
         new ImageIcon(getClass().getResource(editexpres)));

      typeCom.setRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus)
         {
            JLabel lbl = (JLabel) super.getListCellRendererComponent(list,
               value, index, isSelected, cellHasFocus);

            if(value != null) {
               // Only the displayed text is localized; getSelectedItem still returns the raw key
               // such as "integer".
               lbl.setText(catalog.getString(value.toString()));
               lbl.setOpaque(true);
            }

            return lbl;
         }
      });

      // All three icon buttons get the same fixed 18 by 18 size, and their borders are removed
      // further down.
      addEB.setPreferredSize(new Dimension(18, 18));
      editEB.setPreferredSize(new Dimension(18, 18));
      browseB.setPreferredSize(new Dimension(18, 18));

      addEB.setToolTipText(catalog.getString("Add Expression"));
      editEB.setToolTipText(catalog.getString("Edit Expression"));
      browseB.setToolTipText(catalog.getString("Browse Data"));

      GridBagConstraints gc = new GridBagConstraints();
      gc.insets = new Insets(1, 1, 1, 1);
      // Column 3, row 0 of the superclass grid holds the move, expression and browse buttons.
      gc.gridx = 3;
      gc.gridy = 0;

      JPanel orderP = new JPanel();
      orderP.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
      orderP.add(upB);
      orderP.add(downB);
      orderP.add(addEB);
      orderP.add(editEB);
      orderP.add(browseB);

      upB.setBorder(null);
      downB.setBorder(null);
      addEB.setBorder(null);
      editEB.setBorder(null);
      browseB.setBorder(null);

      add(orderP, gc);

      // editor
      GridBagConstraints gc2 = new GridBagConstraints();
      gc2.weightx = 0;
      gc2.weighty = 0;
      gc2.insets = new Insets(1, 1, 0, 0);
      gc2.gridx = 2;
      gc2.gridy = 2;
      gc2.anchor = GridBagConstraints.WEST;
      gc2.fill = GridBagConstraints.HORIZONTAL;
      gc2.gridwidth = GridBagConstraints.REMAINDER;
      // The width is pinned to 200 while the editor's own preferred height is kept; the blank
      // panel copies this exact size, so swapping the two does not resize the layout.
      fieldEditor = new FieldEditor(extended);
      Dimension size = fieldEditor.getPreferredSize();
      fieldEditor.setPreferredSize(new Dimension(200, size.height));
      add(fieldEditor, gc2);

      // blank placeholder shown in place of the editor when no field is selected
      GridBagConstraints gc3 = new GridBagConstraints();
      gc3.weightx = 0;
      gc3.weighty = 0;
      gc3.insets = new Insets(1, 1, 0, 0);
      gc3.gridx = 2;
      // Same cell (2,2) as the field editor; setEnabled makes the blank panel visible exactly when
      // the field editor is hidden.
      gc3.gridy = 2;
      gc3.anchor = GridBagConstraints.WEST;
      gc3.fill = GridBagConstraints.HORIZONTAL;
      gc3.gridwidth = GridBagConstraints.REMAINDER;
      blankEditor = new JPanel();
      blankEditor.setPreferredSize(fieldEditor.getPreferredSize());
      add(blankEditor, gc3);
      // setEnabled returns early until this flag is true, because before this point the buttons
      // and editors it touches do not exist.
      inited = true;
   }

   /**
    * Each row becomes a left-flowing panel with two 11x13 slots, drill and then format, followed
    * by the field text. A slot holds a blank label when that part of the row's metainfo is empty,
    * so the texts of all rows line up.
    */
   protected ListCellRenderer getSelectedListRenderer() {
      return new DefaultListCellRenderer() {
         @Override
         public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                       boolean isSelected, boolean cellHasFocus)
         {
            JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index,
                                                                     isSelected, cellHasFocus);
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            panel.setOpaque(true);

            // getXMetaInfo writes into metamap for this index and may pad it, so painting a row
            // can grow metamap up to the list's size.
            XMetaInfo metaInfo = getXMetaInfo(index);
            XDrillInfo drillInfo = metaInfo.getXDrillInfo();
            XFormatInfo formatInfo = metaInfo.getXFormatInfo();

            JLabel l1 = drillInfo.isEmpty() ?
               new JLabel(" ") :
               new JLabel(new ImageIcon(getClass().getResource(drillres)));
            l1.setPreferredSize(new Dimension(11, 13));
            panel.add(l1);

            JLabel l2 = formatInfo.isEmpty() ?
               new JLabel(" ") :
               new JLabel(new ImageIcon(getClass().getResource(fmtres)));
            l2.setPreferredSize(new Dimension(11, 13));
            panel.add(l2);

            JLabel l3 = new JLabel((value == null) ? "" : value.toString());
            panel.add(l3);

            // The returned panel replaces the label the default renderer configured, so selection
            // colors must be copied from the list by hand.
            if(isSelected) {
               panel.setBackground(list.getSelectionBackground());
               panel.setForeground(list.getSelectionForeground());
               l3.setForeground(list.getSelectionForeground());
               l3.setForeground(list.getSelectionForeground());
            }
            else {
               panel.setBackground(list.getBackground());
               panel.setForeground(list.getForeground());
               l3.setForeground(list.getForeground());
               l3.setForeground(list.getForeground());
            }

            return panel;
         }
      };
   }

   /**
    * Set the SQL definition to use to populate the pane.
    */
   public void setSQL(SQLDefinition sql) {
      // osql keeps a clone of the definition as passed in, while sql is the live object that every
      // listener edits in place; a null argument leaves both null.
      this.osql = (sql == null) ? null : (SQLDefinition) sql.clone();
      this.sql = sql;
      setEnabled();
   }

   /**
    * Get the current SQL.
    */
   public SQLDefinition getSQL() {
      return sql;
   }

   /**
    * Set the current query.
    */
   public void setQuery(XQuery query) {
      this.query = query;
      // The query's data source is cast to JDBCDataSource; the SQL types and the tree's metadata
      // root are both derived from it.
      xds = (JDBCDataSource) getQuery().getDataSource();
      sqlTypes = SQLTypes.getSQLTypes(xds);
      setMetaData(xds);
   }

   /**
    * Set the metadata.
    * @param ds the data source.
    */
   public void setMetaData(XDataSource ds) {
      try {
         repository = XFactory.getRepository();

         // The root is fetched only when none exists yet; setTreeList later replaces it with the
         // table tree built from this root's attributes.
         if(getRoot() == null) {
            // The metadata returned for a null node becomes the root; setTreeList and
            // getTableColumns later read its hasCatalog, hasSchema and catalogSep attributes.
            setRoot(repository.getMetaData(session, ds, null));
         }
      }
      catch(Exception ex) {
         // Errors are logged, not thrown; the root can then stay null, in which case setTreeList
         // and setUniformTreeList return without building anything.
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * Get current query.
    * @return the current query.
    */
   public XQuery getQuery() {
      return query;
   }

   /**
    * Set the current session for this query.
    */
   public void setSession(Object session) {
      this.session = session;
   }

   /**
    * Get the current session.
    */
   public Object getSession() {
      return session;
   }

   /**
    * Convert the table to XNode.
    */
   public XNode[] tableToNode(Object[] tables) {
      // The result always has one slot per input; an element that is not a SelectTable, or whose
      // name fails, is logged and its slot stays null.
      XNode[] trees = new XNode[tables.length];

      for(int i = 0; i < tables.length; i++) {
         try {
            trees[i] = new XNode(((SelectTable) tables[i]).getName().toString());
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
         }
      }

      return trees;
   }

   /**
    * Reports a change when the list and the SQL selection differ in column count, or when any row
    * differs in alias or unified metainfo. A null alias and an empty alias count as equal.
    */
   public boolean isValueChanged() {
      XSelection selection = sql.getSelection();
      XNode[] nodes = getListNodes();

      if(nodes.length != selection.getColumnCount()) {
         return true;
      }

      for(int i = 0; i < nodes.length; i++) {
         String alias1 = getAlias(i);
         String alias2 = selection.getAlias(i);

         if(!((alias1 == null) ? "" : alias1).equals((alias2 == null) ? "" : alias2)) {
            return true;
         }

         // compareXMetaInfo works on unified clones, so a row holding an empty XDrillInfo still
         // matches a selection entry that has none.
         if(!compareXMetaInfo(getXMetaInfo(i), selection.getXMetaInfo(i))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Set the selection to be displayed in this component.
    * @param selection the XSelection currently in the SQL
    */
   @Override
   public void setSelection(XSelection selection) {
      // After the superclass shows the selection, a clone of each column's metainfo is appended to
      // metamap, but only for columns whose select name is found in the tree. metamap is not
      // cleared here; in populate's procedure branch setXMetaInfo clears and refills it right
      // afterwards.
      super.setSelection(selection);

      if(selection != null) {
         for(int i = 0; i < selection.getColumnCount(); i++) {
            if(findTreeNode(getSelectName(selection.getColumn(i))) != null) {
               XMetaInfo minfo = selection.getXMetaInfo(i);
               metamap.add(minfo.clone());
            }
         }
      }
   }

   /**
    * Get XMetaInfo at the specified index.
    */
   private XMetaInfo getXMetaInfo(int idx) {
      // Takes the stored entry when idx is inside metamap, otherwise a new XMetaInfo, and passes
      // it to setXMetaInfoIndex, which pads metamap and fills empty parts. Example: idx 3 on a
      // two-entry metamap grows it to size 4, with slot 2 null and slot 3 holding the new object.
      XMetaInfo minfo = (XMetaInfo) (idx < metamap.size() ?
         metamap.get(idx) : new XMetaInfo());
      setXMetaInfoIndex(idx, minfo);

      // set empty xmetaInfo if previous one is not initialized.
      if(idx > 0 && getXMetaInfo(idx - 1) == null) {
         updateXMetaInfo();
      }

      return minfo;
   }

   /**
    * Set XMetaInfo at the specified index.
    */
   protected void setXMetaInfoIndex(int idx, XMetaInfo minfo) {
      // A null argument is replaced by a new XMetaInfo, so the slot written at the end of this
      // method is never null.
      if(minfo == null) {
         minfo = new XMetaInfo();
      }

      // setSize pads any gap with nulls; for example idx 5 on size 2 leaves slots 2 to 4 null
      // until they are written.
      if(idx >= metamap.size()) {
         metamap.setSize(idx + 1);
      }

      // When a part is reported empty, fresh empty XDrillInfo and XFormatInfo objects are
      // installed; the row renderer calls isEmpty() on both parts, and unifyXMetaInfo treats these
      // empty parts as absent when comparing.
      if(minfo.isXDrillInfoEmpty()) {
         minfo.setXDrillInfo(new XDrillInfo());
      }

      if(minfo.isXFormatInfoEmpty()) {
         minfo.setXFormatInfo(new XFormatInfo());
      }

      metamap.setElementAt(minfo, idx);
   }

   /**
    * Remove the item at the specified index in the list.
    */
   protected void removeItemAt(int idx) {
      // metamap is trimmed before the superclass removes the row, so both stay aligned; an index
      // beyond metamap's size only affects the list.
      if(idx < metamap.size()) {
         metamap.removeElementAt(idx);
      }

      super.removeItemAt(idx);
   }

   /**
    * Clear all xmetinfo.
    */
   public void clearXMetaInfo() {
      // Only metamap is emptied; the list and the SQL selection are left as they are.
      metamap.removeAllElements();
   }

   /**
    * Fire the action event of changing the fields.
    */
   protected void fireActionEvent(String cmd) {
      // For up and down, the selection rows are exchanged first, then the matching metamap
      // entries, and only then does the superclass fire the event that reaches
      // fieldModifyListener. removeAll empties metamap before the event. Any other command leaves
      // src and dst at 0, so no swap happens.
      boolean changed = false;
      int src = 0, dst = 0;

      // swap the metainfo
      if(cmd.equals("up")) {
         src = getSelectedIndex();
         // Example: moving row 2 up gives src 2 and dst 1, and exchangeSelection swaps the column,
         // alias and metainfo at 2 and 1 in the selection.
         dst = src - 1;

         exchangeSelection(getSelectedIndex(), getSelectedIndex() - 1);
         changed = true;
      }
      else if(cmd.equals("down")) {
         src = getSelectedIndex();
         dst = src + 1;

         exchangeSelection(getSelectedIndex(), getSelectedIndex() + 1);
         changed = true;
      }
      else if(cmd.equals("removeAll")) {
         metamap.removeAllElements();
      }

      if(src != dst) {
         // tmp holds the source object itself, so it is still available after slot src has been
         // overwritten on the next line.
         XMetaInfo tmp = getXMetaInfo(src);
         setXMetaInfoIndex(src, getXMetaInfo(dst));
         setXMetaInfoIndex(dst, tmp);
      }

      super.fireActionEvent(cmd);

      if(changed) {
         // Only moves set the flag here, after the listeners have run; removeAll gets its change
         // mark from fieldModifyListener instead.
         setValueChanged(true);
      }
   }

   /**
    * Let the query know the value has been updated and needs to be
    * re-generated.
    */
   public void setValueChanged(boolean changed) {
      // Every call stores the flag. A true value also drops a uniform SQL's cached SQL string and
      // has JDBCUtil refresh its info against the repository, session and data source.
      this.changed = changed;

      if(changed) {
         if(sql instanceof UniformSQL) {
            // clear sql string while field list is changed
            ((UniformSQL) sql).setSQLString(null);

            try {
               // A refresh failure is only logged, so the modified event below still fires.
               JDBCUtil.fixUniformSQLInfo((UniformSQL)sql, repository,
                                          session, xds);
            }
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.ERROR);
            }
         }
      }

      // Component.firePropertyChange sends nothing when the two boolean values are equal, so only
      // setValueChanged(true) reaches listeners.
      firePropertyChange("modified", false, changed);
   }

   /**
    * Check if this tab is enabled.
    */
   public boolean isTabEnabled() {
      // Only a uniform SQL can pass this check; any other definition leaves the tab disabled.
      return sql instanceof UniformSQL && ((UniformSQL) sql).getTableCount() > 0;
   }

   /**
    * Generate table-qualified name for the table field.
    */
   @Override
   public XNode getNode(XNode node) {
      // A node without a parent is returned unchanged. Otherwise a clone is renamed, so the tree's
      // own node keeps its short column name.
      XNode ptable = node.getParent();

      if(ptable != null) {
         node = (XNode) node.clone();

         // if procedure, use short table name instead
         if(sql instanceof ProcedureSQL) {
            // For a procedure the name is set to itself, so the column stays unqualified.
            node.setName(node.getName());
         }
         else {
            String table = ptable.getName();
            UniformSQL usql = (UniformSQL) sql;

            // special handling for nested coumn
            if(usql.getTableIndex(table) < 0) {
               // Example: a parent named "a.b.t1" that is not among the SQL's tables is reduced to
               // "t1" on a cloned node, and sqlTypes then builds the qualifier from that.
               XNode nnode = (XNode) ptable.clone();
               nnode.setName(table.substring(table.lastIndexOf('.') + 1));
               table = sqlTypes.getQualifiedName(nnode, xds);
            }

            // The result has the form "table.column", for example "orders.id"; browseData later
            // splits names of this form at the last dot.
            node.setName(table + "." + node.getName());
         }
      }

      return node;
   }

   /**
    * Browse data in the database.
    * @param name qualified column name
    */
   @Override
   public void browseData(String name) {
      // When the data source defines connection parameters under ":" plus its name, the user is
      // first asked for them. The resulting variables, or null, are passed to the static
      // browseData.
      try {
         UserVariable[] uvars = repository.getConnectionParameters(getSession(),
            ":" + xds.getName());
         VariableTable vars = null;

         if(uvars != null && uvars.length > 0) {
            vars = VariableEntry.show(Common2D.findFrame(this), uvars);
         }

         browseData(name, xds, sql, vars, Common2D.findFrame(this));
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * Populate the tree and lists from the SQL.
    */
   public void populate() {
      // All three listeners are detached first, so rebuilding the list does not echo back into the
      // SQL as adds, removes or a field-modify action.
      removeListDataListener(dataListener);
      removeListSelectionListener(selectListener);
      removeActionListener(fieldModifyListener);
      tree.clearSelection();

      if(sql instanceof UniformSQL) {
         // A table whose name is itself a UniformSQL is a subquery and goes to setUniformTreeList.
         // Every other table becomes a node carrying its catalog and schema, matched index for
         // index with its alias.
         SelectTable[] tables = ((UniformSQL) sql).getSelectTable();
         Vector<XNode> tnodes = new Vector<>();
         Vector<String> atables = new Vector<>();
         Vector<SelectTable> subTables = new Vector<>();

         for(int i = 0; i < tables.length; i++) {
            SelectTable stable = tables[i];
            Object name = stable.getName();

            if(name instanceof UniformSQL) {
               subTables.add(tables[i]);
            }
            else {
               XNode node = new XNode(name.toString());
               node.setAttribute("catalog", stable.getCatalog());
               node.setAttribute("schema", stable.getSchema());
               tnodes.add(node);
               atables.add(tables[i].getAlias());
            }
         }

         XNode[] nodes = new XNode[tnodes.size()];
         String[] atableList = new String[atables.size()];
         tnodes.copyInto(nodes);
         atables.copyInto(atableList);
         // setTreeList replaces the root with a fresh tree, so setUniformTreeList must run after
         // it to hang the subquery branches on that new root.
         setTreeList(nodes, atableList);

         SelectTable[] subTableList = new SelectTable[subTables.size()];
         subTables.copyInto(subTableList);
         setUniformTreeList(subTableList);

         XNode[] selections = xSelectionsToXNode(sql.getSelection());
         // dataListener is detached, so clearing and refilling the list here does not change the
         // SQL selection. Aliases and metainfo are then copied by row index onto the new rows.
         super.removeAllNodes();
         addNodes(selections);
         setAliases(sql.getSelection(), selections);
         setXMetaInfo(sql.getSelection(), selections);
         // The selected value, possibly null, drives what displayFieldAttribute shows in the type
         // combo and the editors.
         selectedField = (XNode) getSelectedValue();
         distinctCB.setSelected(((UniformSQL) sql).isDistinct());
         setEnabled();
         displayFieldAttribute();
         distinctCB.setEnabled(true);
      }
      else {
         // Any definition that is not a UniformSQL is cast to ProcedureSQL here. The procedure
         // becomes a single tree branch whose alias is its own name.
         ProcedureSQL psql = (ProcedureSQL) sql;
         XNode psqlNode = new XNode(psql.getName());
         psqlNode.setAttribute("type", "PROCEDURE");
         setTreeList(new XNode[] {psqlNode}, new String[] {psqlNode.getName()});
         // setSelection also appends metainfo clones, but setXMetaInfo below clears metamap and
         // refills it from the selection.
         setSelection(sql.getSelection());
         distinctCB.setEnabled(false);

         XNode[] selections = xSelectionsToXNode(sql.getSelection());
         super.removeAllNodes();
         addNodes(selections);
         setAliases(sql.getSelection(), selections);
         setXMetaInfo(sql.getSelection(), selections);
      }

      setEnabled();
      // The listeners are restored only after the widgets mirror the SQL again.
      addActionListener(fieldModifyListener);
      super.addListDataListener(dataListener);
      super.addListSelectionListener(selectListener);
   }

   /**
    * Verify the pane.
    * @return true if ok, false otherwise.
    */
   @Override
   public boolean verify() {
      return verify(true);
   }

   /**
    * Verify the pane.
    * @return true if ok, false otherwise.
    */
   @Override
   public boolean verify(boolean warn) {
      // Fails on the first pair of rows i < j whose non-null aliases are equal; when warn is true,
      // a message naming the alias and both fields is shown. Rows without an alias never conflict.
      // Example: aliases [x, null, x] fail at rows 0 and 2.
      XSelection sel = sql.getSelection();
      XNode[] nodes = getListNodes();

      for(int i = 0; i < nodes.length; i++) {
         for(int j = i; j < nodes.length; j++) {
            String id1 = getAlias(i);
            String id2 = getAlias(j);

            if(i != j && id1 != null && id2 != null && id1.equals(id2)) {
               if(warn) {
                  GuiTool.showMessageDialog(this,
                     catalog.getString("designer.qb.jdbcFieldsPane.aliasDefinedMsg", id1, nodes[i].getName(), nodes[j].getName()));
               }

               return false;
            }
         }
      }

      return true;
   }

   /**
    * Update the values into SQL.
    * @return true if verify ok and update ok.
    */
   public boolean update() {
      return update(true);
   }

   /**
    * Update the values into SQL.
    * @param warn true if warning will be displayed.
    * @return true if verify ok and update ok.
    */
   public boolean update(boolean warn) {
      // Nothing is written when verify fails. Otherwise the selected field's type from the combo
      // and the regenerated aliases are written, provided a field is selected, and the metainfo is
      // then copied into the selection in every case.
      if(!verify(warn)) {
         return false;
      }

      if(((sql instanceof UniformSQL) && selectedField != null) ||
         ((sql instanceof ProcedureSQL) && selectedField != null)) {
         sql.getSelection().setType(selectedField.getName(),
            (String) typeCom.getSelectedItem());
         updateAlias(warn);
      }

      // intialize the xmetainfo
      updateXMetaInfo();

      return true;
   }

   /**
    * Enable/disable the components.
    */
   @Override
   protected void setEnabled() {
      // skip until layoutElements() has created the components
      if(!inited) {
         return;
      }

      super.setEnabled();

      // The field editor is shown and enabled only when exactly one row is selected; with none or
      // several selected, the blank panel of the same size takes its place.
      int[] idx = sfieldList.getSelectedIndices();
      boolean enabled = (getSelectedValue() != null && idx.length == 1);

      // Expressions can be added only to a uniform SQL, once the tree holds at least one table or
      // subquery branch.
      addEB.setEnabled(sql instanceof UniformSQL && getRoot() != null &&
                       getRoot().getChildCount() > 0);
      editEB.setEnabled(enabled);
      fieldEditor.setVisible(enabled);
      fieldEditor.setEnabled(enabled);
      blankEditor.setVisible(!fieldEditor.isVisible());
   }

   /**
    * Convert XSelection to XNode[].
    */
   private XNode[] xSelectionsToXNode(XSelection sel) {
      // Creates one node per selection column, named after the column. The alias attribute is set
      // only when the alias is non-empty and differs from the column: column "t1.id" with alias
      // "id" gets it, while alias "t1.id" does not.
      XNode[] list = new XNode[sel.getColumnCount()];

      for(int i = 0; i < sel.getColumnCount(); i++) {
         String cname = sel.getColumn(i);
         String alias = sel.getAlias(i);
         list[i] = new XNode(cname);

         if(alias != null && alias.length() > 0 && !alias.equals(cname)) {
            list[i].setAttribute("alias", alias);
         }
      }

      return list;
   }

   /**
    * Set aliases when only one table.
    */
   private void setAliases(XSelection sel, XNode[] nodes) {
      // A row's alias is cleared when it is empty, or when the node name is a dotted qualified
      // name and the alias merely repeats it. Example: node "t1.id" with alias "t1.id" shows no
      // alias, while alias "id" is kept.
      clearAliases();

      for(int i = 0; i < nodes.length; i++) {
         String alias = sel.getAlias(i);
         String nodename = nodes[i].getName();
         // lastIndexOf('.') > 0 requires a dot after the first character, so a name such as ".x"
         // is not treated as table-qualified.
         boolean normal = (nodename.lastIndexOf('.') > 0) &&
            XUtil.isQualifiedName(nodename);

         if(alias == null || alias.length() == 0 ||
            (normal && (alias.equals(nodes[i].getName()))))
         {
            setAlias(i, null);
         }
         else {
            setAlias(i, alias);
         }
      }
   }

   /**
    * Set XMetaInfo for all columns.
    */
   private void setXMetaInfo(XSelection sel, XNode[] nodes) {
      // The selection's entries are cloned rather than shared, so the per-row objects in metamap
      // are distinct from the selection's own until updateXMetaInfo passes them back.
      clearXMetaInfo();

      for(int i = 0; i < nodes.length; i++) {
         XMetaInfo minfo = sel.getXMetaInfo(i);
         setXMetaInfoIndex(i, (XMetaInfo) minfo.clone());
      }
   }

   /**
    * Build sub table tree.
    */
   private void setUniformTreeList(SelectTable[] utables) {
      // Adds one branch per subquery, named by its alias. Its leaves are the subquery's output
      // columns, each resolved by XUtil.getSubQueryColumn from the column's alias, or from its
      // name when it has none. The subquery's info is refreshed first so that its selection is
      // current.
      try {
         XNode root = getRoot();

         // Without a root there is nothing to attach to; this also covers the case where
         // setTreeList returned early.
         if(root == null) {
            return;
         }

         for(int i = 0; i < utables.length; i++) {
            UniformSQL usql = (UniformSQL) utables[i].getName();
            XNode trees = new XNode(utables[i].getAlias());
            JDBCUtil.fixUniformSQLInfo(usql, repository, session, xds);
            XSelection sel = usql.getSelection();
            XNode[] nodes = xSelectionsToXNode(sel);
            String table = utables[i].getAlias();

            for(int j = 0; j < nodes.length; j++) {
               String column = nodes[j].getName().toString();
               XNode cnode;
               String alias = (String) nodes[j].getAttribute("alias");
               column = XUtil.getSubQueryColumn(alias != null ? alias : column, usql, null);
               cnode = new XNode(column);
               trees.addChild(cnode);
            }

            root.addChild(trees);
         }

         // Children were appended directly on the existing root, and the same root is then set
         // again.
         setRoot(root);
      }
      catch(Exception ex) {
         // A failure stops at the subquery being processed; branches added before it stay
         // attached.
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * Set the tree list in the component using the given XMLTableNode.
    * @param nodes tables.
    * @param atables tables' aliases.
    */
   private void setTreeList(XNode[] nodes, String[] atables) {
      // Builds a new root named from the catalog's "Database fields" entry and copies the catalog
      // and schema flags from the current root. For each table it adds the "Result" child of that
      // table's metadata, renamed to the table alias for uniform SQL or to the procedure name.
      // Tables whose metadata yields no columns are left out.
      if(getRoot() == null) {
         return;
      }

      try {
         XNode trees = new XNode(catalog.getString("Database fields"));
         boolean hasCatalog;
         boolean hasSchema;

         trees.setAttribute("catalogSep", getRoot().getAttribute("catalogSep"));
         trees.setAttribute("hasCatalog", getRoot().getAttribute("hasCatalog"));
         trees.setAttribute("hasSchema", getRoot().getAttribute("hasSchema"));

         for(int i = 0; i < nodes.length; i++) {
            XNode tableNode;

            // Only the exact string "true" enables catalog or schema qualification; both flags
            // come from the attributes copied onto the new root.
            hasCatalog = "true".equals(trees.getAttribute("hasCatalog"));
            hasSchema = "true".equals(trees.getAttribute("hasSchema"));
            tableNode = sqlTypes.getQualifiedTableNode(nodes[i].getName(),
               hasCatalog, hasSchema,
               (String) trees.getAttribute("catalogSep"), xds,
               (String) nodes[i].getAttribute("catalog"),
               (String) nodes[i].getAttribute("schema"));
            String type = (String) nodes[i].getAttribute("type");

            if(type != null) {
               tableNode.setAttribute("type", type);
            }

            // Metadata is fetched again for every table on each populate; unlike getTableColumns,
            // nothing here is stored in tablemeta.
            XNode retrieved_nodes = repository.getMetaData(getSession(), xds, tableNode);
            XNode columnNode = retrieved_nodes.getChild("Result");

            // fill in the procedure columns if metadata does not return them
            if(columnNode != null && columnNode.getChildCount() == 0
               && this.sql instanceof ProcedureSQL)
            {
               // For a procedure whose metadata lists no result columns, the definition's own
               // columns are used when it has any, each mapped to a primitive type node. Columns
               // for which createPrimitiveType returns null are skipped.
               ProcedureSQL psql = (ProcedureSQL) this.sql;

               if(psql.getColumnCount() != 0) {
                  columnNode.removeAllChildren();

                  for(int j = 0; j < psql.getColumnCount(); j++) {
                     String cname = psql.getColumnName(j);
                     int cdatatype = psql.getColumnType(j);
                     XTypeNode colTypeNode =
                        XSchema.createPrimitiveType(cdatatype);

                     if(colTypeNode != null) {
                        colTypeNode.setName(cname);
                        columnNode.addChild(colTypeNode);
                     }
                  }
               }
               // otherwise execute the query to get the columns
               else {
                  try {
                     ((JDBCQuery) query).setSQLDefinition(this.sql);
                     // Otherwise the query, now carrying this definition, is executed with an
                     // empty VariableTable. Only the result's column names and SQL types are used,
                     // and the table is closed afterwards.
                     Object result = repository.execute(getSession(), query, new VariableTable(), true);

                     if(result instanceof TableWrapper) {
                        result = ((TableWrapper) result).getTable();
                     }

                     if(result != null && result instanceof JDBCTableNode) {
                        JDBCTableNode table = (JDBCTableNode) result;

                        for(int j = 0; j < table.getColCount(); j++) {
                           String cname = table.getName(j);
                           int cdatatype = table.getSQLType(j);
                           XTypeNode colNode =
                              sqlTypes.createTypeNode(cname, cdatatype, null);
                           columnNode.addChild(colNode);
                        }

                        table.close();
                     }
                  }
                  catch(Throwable exp) {
                     // Any Throwable is logged at GUI debug level and leaves the column node
                     // empty, so the procedure branch is omitted below.
                     ReportLog.print(exp, ReportLog.GUI_DEBUG);
                  }
               }
            }

            // Only tables with at least one column are added to the tree.
            if(columnNode != null && columnNode.getChildCount() > 0) {
               if(this.sql instanceof UniformSQL) {
                  columnNode.setName(atables[i]);
               }
               else {
                  columnNode.setName(((ProcedureSQL) this.sql).getName());

                  // Iterates from the end, so removing a child does not shift the ones still to be
                  // visited. Every column whose name contains "INPUT" is dropped.
                  for(int j = columnNode.getChildCount(); j > 0; j--) {
                     XNode childNode = columnNode.getChild(j - 1);

                     // remove unnecessary param column.
                     if(childNode.getName().indexOf("INPUT") != -1) {
                        columnNode.removeChild(childNode);
                     }
                  }
               }

               // copy the table attributes to the column node
               columnNode.setAttribute("schema", tableNode.getAttribute("schema"));
               // Location attributes are copied from the qualified table node onto the branch,
               // alongside the schema copied on the line above.
               columnNode.setAttribute("package", tableNode.getAttribute("package"));
               columnNode.setAttribute("catalog", tableNode.getAttribute("catalog"));
               columnNode.setAttribute("catalogSep", tableNode.getAttribute("catalogSep"));
               trees.addChild(columnNode);
            }
         }

         // The whole tree is swapped in only at the end; an exception midway is logged and leaves
         // the previous root in place.
         setRoot(trees);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * Drill info editor.
    */
   private DefaultEditor drillEditor;

   /**
    * Format info editor.
    */
   private DefaultEditor fmtEditor;


   /**
    * Display column and its attribute.
    */
   class FieldEditor extends JPanel {
      /**
       * Creates distinctCB here, so it exists only once layoutElements has built this editor. The
       * rows are the alias, then the type with the distinct box, then, when extended, auto drill
       * and format.
       */
      public FieldEditor(boolean extended) {
         Catalog catalog = Catalog.getCatalog();
         Grid2Layout grid2 = new Grid2Layout(new Insets(2, 2, 2, 2));
         setLayout(grid2);
         setBorder(new TitledBorder(catalog.getString("Editor")));
         int row = 0;

         distinctCB = new JCheckBox(catalog.getString("Retrieve distinct rows only"));

         // field alias
         add(new JLabel(catalog.getString("Field Alias") + ":"),
             grid2.at(row, 0, 1, 1, 4, new Insets(3, 5, 5, 5))
             .setWeightX(0.0).setWeightY(0.0));
         // row++ advances to the next grid row once the value cell of the current row is placed.
         add(aliasTF, grid2.at(row++, 1, 1, 1, 64,
                                   new Insets(0, 0, 3, 10)));

         // type
         add(new JLabel(catalog.getString("Column Type") + ":"),
             grid2.at(row, 0, 1, 1, 4, new Insets(3, 5, 5, 5))
             .setWeightX(0.0).setWeightY(0.0));

         JPanel lpanel = new JPanel();
         lpanel.setLayout(new BorderLayout(0, 0));
         lpanel.add(typeCom, BorderLayout.WEST);
         lpanel.add(distinctCB, BorderLayout.CENTER);
         add(lpanel, grid2.at(row++, 1, 1, 1, 1,
                                   new Insets(0, 0, 3, 10)));

         // drill editor
         drillEditor = new DefaultEditor();

         // format editor
         fmtEditor = new DefaultEditor();

         // Both editors are created in every case, because setEnabled and displayFieldAttribute
         // call them; only extended mode lays them out and wires their buttons.
         if(extended) {
            ActionListener adDrillListener = new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  // The dialog is handed the selected row's XDrillInfo from metamap. Its callback
                  // repaints the list so the drill icon updates, refreshes the editor, and marks
                  // the SQL changed.
                  int idx = getSelectedIndex();
                  XMetaInfo minfo = getXMetaInfo(idx);
                  XDrillInfo dinfo = minfo.getXDrillInfo();
                  drillEditor.setValue(dinfo);

                  AutoDrillDialog dlg = new AutoDrillDialog(JDBCFieldsPane.this, dinfo);
                  dlg.setActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                           sfieldList.repaint();
                           drillEditor.update();
                           setValueChanged(true);
                        }
                     });

                  Tool.show(dlg);
               }
            };

            ActionListener formatListener = new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  // The callback is attached before the dialog receives the selected row's
                  // XFormatInfo from metamap, which is also what the format editor displays.
                  FormatDialog dlg = new FormatDialog(JDBCFieldsPane.this);
                  dlg.setActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                           fmtEditor.update();
                           setValueChanged(true);
                        }
                     });

                  int idx = getSelectedIndex();
                  XMetaInfo minfo = getXMetaInfo(idx);
                  XFormatInfo finfo = minfo.getXFormatInfo();
                  fmtEditor.setValue(finfo);
                  dlg.setFormatInfo(finfo);

                  Tool.show(dlg);
               }
            };

            drillEditor.addButtonListener(adDrillListener);
            fmtEditor.addButtonListener(formatListener);

            // drill
            add(new JLabel(catalog.getString("Auto Drill") + ":"),
                grid2.at(row, 0, 1, 1, 4, new Insets(3, 5, 5, 5))
                .setWeightX(0.0).setWeightY(0.0));
            add(drillEditor, grid2.at(row++, 1, 1, 1, 64,
                                              new Insets(0, 0, 3, 10)));

            // format
            add(new JLabel(catalog.getString("Format") + ":"),
                grid2.at(row, 0, 1, 1, 4, new Insets(3, 5, 5, 5))
                .setWeightX(0.0).setWeightY(0.0));
            // This is the last row, so row is not advanced.
            add(fmtEditor, grid2.at(row, 1, 1, 1, 64,
                                            new Insets(0, 0, 3, 10)));
         }
      }

      /**
       * Set the editor enabled state.
       */
      public void setEnabled(boolean enabled) {
         // The type combo can be enabled only for uniform SQL; for a procedure it stays disabled
         // even when the rest of the editor is enabled.
         typeCom.setEnabled((sql instanceof UniformSQL) && enabled);

         drillEditor.setEnabled(enabled);
         fmtEditor.setEnabled(enabled);
      }
   }

   /**
    * Open an FieldEdit and return the expression string.
    */
   private String getExpression(String oexpr) {
      // Opens a FieldEdit over the current tree, starting from oexpr, and returns its expression
      // after Tool.show; callers treat an empty string as nothing entered.
      XNode trees = tree.getRoot();
      fieldEdit = new FieldEdit(Common2D.findFrame(this));
      // A procedure SQL is passed as null.
      fieldEdit.setSQL(sql instanceof UniformSQL ?
         (UniformSQL) sql : null);
      fieldEdit.setFields(trees);
      fieldEdit.setExpression(oexpr);
      Tool.show(fieldEdit);
      return fieldEdit.getExpression();
   }

   /**
    * Display field attributes.
    */
   private void displayFieldAttribute() {
      // There is nothing to display when no field is selected.
      if(selectedField == null) {
         return;
      }

      String name = selectedField.getName();
      String type = sql.getSelection().getType(name);

      // The item listener is detached while the combo is set in code, so showing a field neither
      // writes its type back nor marks the SQL changed.
      typeCom.removeItemListener(typeComListener);
      typeCom.setSelectedItem(type);
      typeCom.addItemListener(typeComListener);

      // The drill and format editors show the selected row's metamap entry, which getXMetaInfo may
      // create on demand.
      int idx = getSelectedIndex();
      XMetaInfo minfo = getXMetaInfo(idx);
      drillEditor.setValue(minfo.getXDrillInfo());
      fmtEditor.setValue(minfo.getXFormatInfo());
   }

   /**
    * Update alias names.
    */
   public void updateAlias() {
      updateAlias(true);
   }

   /**
    * Update alias names.
    */
   private void updateAlias(boolean warn) {
      // Fills in every blank alias: a qualified column takes its last path segment, made unique as
      // _2, _3 and so on, and an expression gets exp_N. Changed aliases are written to the uniform
      // SQL and its matching field, which marks the SQL changed, or straight into a procedure's
      // selection.
      XSelection sel = sql.getSelection();
      XNode[] nodes = getListNodes();
      Set<String> aliases = new HashSet<>();
      boolean modifed = false;

      // The first pass collects every alias already typed in, so the generated names avoid them.
      for(int i = 0; i < nodes.length; i++) {
         String alias = getAlias(i);

         if(alias != null) {
            aliases.add(alias);
         }
      }

      for(int i = 0; i < nodes.length; i++) {
         String alias = getAlias(i);
         String oalias = sel.getAlias(i);
         alias = alias == null ? "" : alias;
         oalias = oalias == null ? "" : oalias;

         if(alias.length() == 0) {
            String oname = nodes[i].getName();
            String alias2 = null;

            if(sql instanceof UniformSQL) {
               oname = SQLHelper.getSQLHelper((UniformSQL) sql).quotePath(oname, true);
            }

            String[] arr = Tool.splitWithQuote(oname, ".", '\\');

            if(arr.length > 0) {
               alias2 = arr[arr.length - 1];
            }

            // Example: rows "a.id" and "b.id" with no aliases, whose quoted paths count as
            // qualified. The first row gets "id"; the second finds "id" taken and gets "id_2"; a
            // third would get "id_3".
            if(alias2 != null && XUtil.isQualifiedName(oname)) {
               if(aliases.contains(alias2)) {
                  int seq = 2;
                  alias = alias2;

                  while(aliases.contains(alias)) {
                     alias = alias2 + "_" + seq++;
                  }

                  aliases.add(alias);
               }
               else {
                  aliases.add(alias2);
               }
            }
            else {
               // Numbering starts at exp_1. The loop advances only while the candidate has been
               // collected here and is also bound to a column in the selection; for example, exp_1
               // in use elsewhere leads to exp_2.
               int seq = 1;
               alias = "exp_" + seq++;

               while(aliases.contains(alias) &&
                  sel.getAliasColumn(alias) != null)
               {
                  alias = "exp_" + seq++;
               }

               aliases.add(alias);
            }
         }
         else {
            aliases.add(alias);
         }

         // Only aliases that differ from the selection's, with null read as empty, are written
         // back.
         if(!alias.equals(oalias)) {
            if(sql instanceof UniformSQL) {
               // The field is looked up by the row's column path; when it is found, its alias is
               // updated together with the SQL alias at index i.
               XField xfield = ((UniformSQL) sql).getFieldByPath(nodes[i].getName());

               if(xfield != null) {
                  xfield.setAlias(alias);
               }

               ((UniformSQL) sql).setAlias(i, alias);
               modifed = true;
            }
            else {
               sel.setAlias(i, alias);
            }
         }
      }

      // sql changed
      if(modifed) {
         setValueChanged(true);
      }
   }

   /**
    * Update XMetaInfo from UI to D/P.
    */
   private void updateXMetaInfo() {
      // Copies each row's metamap entry into the selection at the same index, matching rows and
      // columns purely by position. The SQL is marked changed if any entry differed after empty
      // parts were unified.
      XSelection sel = sql.getSelection();
      XNode[] nodes = getListNodes();
      boolean modifed = false;

      for(int i = 0; i < nodes.length; i++) {
         String col = sel.getColumn(i);
         XMetaInfo minfo = getXMetaInfo(i);

         if(!compareXMetaInfo(minfo, sel.getXMetaInfo(i))) {
            modifed = true;
         }

         sel.setXMetaInfo(i, minfo);
      }

      // sql changed
      if(modifed) {
         setValueChanged(true);
      }
   }

   /**
    * Compare two XMetaInfo.
    *
    * @param minfo1 - first metainfo.
    * @param minfo2 - second metainfo.
    * @return true if same, false otherwise.
    */
   private boolean compareXMetaInfo(XMetaInfo minfo1, XMetaInfo minfo2) {
      // Both sides are unified clones, so neither argument is modified; the result is
      // XMetaInfo.equals on those clones.
      return unifyXMetaInfo(minfo1).equals(unifyXMetaInfo(minfo2));
   }

   /**
    * Unify metainfo.
    */
   private XMetaInfo unifyXMetaInfo(XMetaInfo minfo) {
      // Working on a clone keeps the caller's object, with its empty drill and format parts,
      // intact for the editors and the renderer.
      minfo = (XMetaInfo) minfo.clone();

      // unify empty xdrill info
      if(!minfo.isXDrillInfoEmpty() && minfo.getXDrillInfo().isEmpty()) {
         // A drill or format part that is present but empty becomes null, so an empty part and a
         // missing part compare equal.
         minfo.setXDrillInfo(null);
      }

      // unify empty xformat info
      if(!minfo.isXFormatInfoEmpty() && minfo.getXFormatInfo().isEmpty()) {
         minfo.setXFormatInfo(null);
      }

      return minfo;
   }

   /**
    * Get selected name, for uniform sql, the full qualified name like
    * t1.StoreID, for procedure sql, the short table name like StoreID.
    */
   private String getSelectedName(XNode value) {
      // For a procedure, "proc.StoreID" yields "StoreID"; a name with no dot is returned whole,
      // because lastIndexOf gives -1.
      String name = value.getName();

      if(sql instanceof ProcedureSQL) {
         name = name.substring(name.lastIndexOf('.') + 1);
      }

      return name;
   }

   /**
    * Exchange the selection between two columns.
    *
    * @param idx1 - position of first column.
    * @param idx2 - position of second column.
    */
   private void exchangeSelection(int idx1, int idx2) {
      // The column, alias and metainfo of the two rows are swapped together, using idx1's saved
      // values. Types are looked up by column name in the selection, so they follow the column
      // without being moved.
      XSelection selection = sql.getSelection();
      String col1 = selection.getColumn(idx1);
      String a1 = selection.getAlias(idx1);
      XMetaInfo m1 = selection.getXMetaInfo(idx1);

      selection.setColumn(idx1, selection.getColumn(idx2));
      selection.setColumn(idx2, col1);

      selection.setAlias(idx1, selection.getAlias(idx2));
      selection.setAlias(idx2, a1);

      selection.setXMetaInfo(idx1, selection.getXMetaInfo(idx2));
      selection.setXMetaInfo(idx2, m1);
   }

   /**
    * Initialize the sql based on the tables and the metainfo from
    * JDBCServer.
    * @param tables the list of tables.
    */
   private void initField(XNode[] tables) {
      // Pairs table node i with the uniform SQL's table alias at index i, then adds one XField per
      // column of that table's metadata, named by the column and bound to the alias. A failing
      // table is logged, and the remaining tables are still processed.
      for(int i = 0; i < tables.length; i++) {
         String ta = ((UniformSQL) sql).getTableAlias(i);
         String table = ta;

         try {
            XTypeNode fields = getTableColumns(tables[i]);

            for(int j = 0; j < fields.getChildCount(); j++) {
               XTypeNode field = (XTypeNode) fields.getChild(j);
               String fname = field.getName();
               XField xfield = new XField(fname, fname, table, field.getType());
               ((UniformSQL) sql).addField(xfield);
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }
   }

   /**
    * Get the table metadata given table name.
    * @param table <code>XNode</code>The table name.
    * @return <code>XTypeNode</code> The metadata of the table.
    */
   private XTypeNode getTableColumns(XNode table) throws Exception {
      // Results are cached in tablemeta. On a miss, a qualified table node is built from the
      // root's catalog and schema settings, and the "this.Result" node of its metadata is taken
      // and stored.
      XTypeNode tableMeta = (XTypeNode) tablemeta.get(table);

      if(tableMeta == null) {
         XNode root = getRoot();
         boolean hasCatalog = "true".equals(
            root.getAttribute("hasCatalog"));
         boolean hasSchema = "true".equals(
            root.getAttribute("hasSchema"));
         XNode mtable = sqlTypes.getQualifiedTableNode(table.getName(),
            hasCatalog, hasSchema, (String) root.getAttribute("catalogSep"),
            xds, (String) table.getAttribute("catalog"),
            (String) table.getAttribute("schema"));
         XTypeNode retrieved_nodes = (XTypeNode) repository.getMetaData(session,
            xds, mtable);
         tableMeta = (XTypeNode) retrieved_nodes.getNode("this.Result");
         tablemeta.put(mtable, tableMeta);
      }

      return tableMeta;
   }

   /**
    * The listener for the modify event of the field model.
    */
   ActionListener fieldModifyListener = new ActionListener() {
      // Runs for every field-list action the superclass fires: it first regenerates aliases and
      // syncs metainfo. For remove or removeAll on uniform SQL, it then drops all XFields and has
      // JDBCUtil rebuild them. Finally it marks the SQL changed.
      public void actionPerformed(ActionEvent e) {
         updateAlias();
         updateXMetaInfo();

         // if fields got removed, reget the metadata also
         if((e.getActionCommand().equals("remove") ||
            e.getActionCommand().equals("removeAll")) &&
            (sql instanceof UniformSQL))
         {
            ((UniformSQL) sql).removeAllFields();

            try {
               // The repository and data source are looked up again here instead of using the
               // repository and xds fields.
               XRepository repository = XFactory.getRepository();
               JDBCDataSource ds = (JDBCDataSource) query.getDataSource();
               JDBCUtil.fixUniformSQLInfo((UniformSQL) sql, repository,
                                          session, ds);
            }
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.ERROR);
            }
         }

         setValueChanged(true);
      }
   };

   /**
    * The listener for the action event of adding the computed column.
    */
   ActionListener fieldAddAction = new ActionListener() {
      // Stops when aliases collide. Aliases and metainfo are flushed into the SQL before the
      // dialog opens, so the populate() that follows rebuilds from current data.
      public void actionPerformed(ActionEvent e) {
         if(!verify()) {
            return;
         }

         // intialize the alias names
         updateAlias();

         // initialize the xmetainfo
         updateXMetaInfo();

         String exp = getExpression("");

         // An empty string from the expression editor means nothing was entered.
         if(exp.equals("")) {
            return;
         }

         XNode value = new XNode(exp);

         // Duplicates are refused only while allowDuplicate is off; the constructor turns it on.
         if(itemIndex(value) >= 0 && !isAllowDuplicate()) {
            GuiTool.showMessageDialog(JDBCFieldsPane.this, no_dup_msg);
         }
         else {
            UniformSQL sql = (UniformSQL) getSQL();
            sql.getSelection().addColumn(exp);

            // An expression that is not a table column is typed as "string" and registered as an
            // XField with an empty table; editListener relies on that empty table to rename such
            // fields in place.
            if(!sql.isTableColumn(exp)) {
               sql.getSelection().setType(exp, "string");
               XField xfield = new XField(null, exp, "", "string");
               sql.addField(xfield);
            }

            // populate rebuilds the list with the new column, then updateAlias gives the new row a
            // generated alias.
            populate();
            updateAlias();
            setValueChanged(true);
         }
      }
   };

   /**
    * The listener for the selection of the distinct check box.
    */
   ActionListener distinctListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // The flag is set on the uniform SQL directly; populate disables this checkbox for
         // procedure SQL.
         if(distinctCB.isSelected()) {
            ((UniformSQL) sql).setDistinct(true);
         }
         else {
            ((UniformSQL) sql).setDistinct(false);
         }

         setValueChanged(true);
      }
   };

   /**
    * The listener for editing an expression.
    */
   ActionListener editListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Replaces the selected column with an edited expression while keeping the row's alias,
         // type and metainfo.
         XNode node = (XNode) getSelectedValue();

         if(node == null) {
            return;
         }

         String exp = getExpression(node.getName());

         if(exp.equals("")) {
            return;
         }

         String oname = node.getName();
         int idx = getSelectedIndex();
         String alias = sql.getSelection().getAlias(idx);
         String type = sql.getSelection().getType(oname);

         XMetaInfo minfo = sql.getSelection().getXMetaInfo(idx);
         // The field is found by its path first and, failing that, by the row's alias.
         XField xfield = ((UniformSQL) sql).getFieldByPath(oname);

         if(xfield == null) {
            xfield = ((UniformSQL) sql).getField(alias);
         }

         // a field without a table is renamed, otherwise a new field is added
         if(xfield.getTable().length() == 0) {
            // Fields with an empty table, as fieldAddAction creates for expressions, are renamed
            // in place; a real table column is kept, and a new expression field with the old alias
            // and type is added.
            xfield.setName(exp);
         }
         else {
            xfield = new XField(alias, exp, "", type);
            ((UniformSQL) sql).addField(xfield);
         }

         // The selected index is read again before the expression is written into the same
         // selection slot.
         idx = getSelectedIndex();
         sql.getSelection().setColumn(idx, exp);

         // The old alias is reapplied only while all aliases are still unique.
         if(verify()) {
            ((UniformSQL) sql).setAlias(idx, alias);
         }

         // The type is stored under the new name, because the selection keys types by column name.
         sql.getSelection().setType(exp, type);
         sql.getSelection().setXMetaInfo(idx, minfo);
         updateAlias(false);
         updateXMetaInfo();
         // populate rebuilds the whole list, so the edited row is selected again by index
         // afterwards.
         populate();
         setSelectedIndex(idx);
         setValueChanged(true);
      }
   };

   /**
    * The listener for the selection event.
    */
   ListSelectionListener selectListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         // Every selection change refreshes selectedField, the editor's visibility and its
         // displayed values.
         selectedField = (XNode) getSelectedValue();
         setEnabled();
         displayFieldAttribute();
      }
   };

   ListDataListener dataListener = new ListDataListener() {
      // Only the node at the first added index is handled. If verify then fails because of a
      // duplicate alias, that node is removed from the list again.
      public void intervalAdded(ListDataEvent e) {
         int idx = e.getIndex0();
         XNode value = (XNode) getSpecifiedNode(idx);

         if(!verify()) {
            int row = itemIndex(value);

            if(row != -1) {
               removeItemAt(row);
            }

            return;
         }

         String oname = value.getName();

         if(sql instanceof UniformSQL) {
            String otable = "";
            String fieldName = "";
            String type = "";
            UniformSQL sql = (UniformSQL) getSQL();
            XField xfield = sql.getFieldByPath(oname);

            if(xfield != null) {
               otable = xfield.getTable();
               fieldName = xfield.getName();
               type = xfield.getType();
               XSelection sel = JDBCFieldsPane.this.sql.getSelection();
               sel.addColumn(oname);
               sel.setConversion(oname, type, null);

               if(sel instanceof JDBCSelection && otable != null && otable.length() > 0) {
                  ((JDBCSelection) sel).setTable(oname, otable);
               }
            }
         }
         else {
            // Example: "proc.StoreID" is added as column "StoreID", with alias "StoreID" in both
            // the selection and the list.
            String name = oname.substring(oname.lastIndexOf('.') + 1);
            JDBCFieldsPane.this.sql.getSelection().addColumn(name);
            JDBCFieldsPane.this.sql.getSelection().setAlias(JDBCFieldsPane.this.sql.getSelection().getColumnCount() - 1, name);
            setAlias(JDBCFieldsPane.this.sql.getSelection().getColumnCount() - 1, name);
         }

         setValueChanged(true);
      }

      public void intervalRemoved(ListDataEvent e) {
         // An empty list clears the whole selection; otherwise the column at the event's first
         // index is removed, but only while a field is selected. selectedField is reset in both
         // cases.
         if(getListNodes().length == 0) {
            sql.getSelection().clear();
         }
         else if(selectedField != null) {
            String oname = selectedField.getName();
            int idx = e.getIndex0();
            sql.getSelection().removeColumn(idx);
         }

         selectedField = null;
         setValueChanged(true);
      }

      public void contentsChanged(ListDataEvent e) {
      }
   };

   /**
    * Writes the combo's item as the selected column's type. JComboBox fires one item event for the
    * deselected item and one for the selected item, so this can run twice per change, with the
    * newly selected type written last.
    */
   ItemListener typeComListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         String oname = "";
         XNode node = (XNode) getSelectedValue();

         if(node != null) {
            oname = node.getName();
         }

         String ntype = (String) e.getItem();

         try {
             // For a procedure SQL this cast throws, which is logged; FieldEditor.setEnabled keeps
             // the combo disabled for procedures.
             XSelection sel = ((UniformSQL) getSQL()).getSelection();
             sel.setType(oname, ntype);
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         setValueChanged(true);
      }
   };

   /**
    * Browse data in the database.
    * @param qname qualified field name (table.field)
    */
   public static void browseData(String qname, JDBCDataSource xds,
                                 SQLDefinition sql, VariableTable vars,
                                 Frame parent) {
      // Connects with the given variables and splits the qualified name at its last dot into table
      // and column. For uniform SQL it resolves the field's table alias to the real table name. It
      // then runs a select distinct, falling back to a plain select on the name's table part, and
      // shows up to 500 sorted values in a modal dialog before rolling back and closing.
      Connection conn = null;
      Statement stmt = null;
      ResultSet rs = null;

      try {
         conn = JDBCHandler.connect(xds, vars);

         // set the default catalog (database) property
         String catalog = xds.getDefaultDatabase();

         if(catalog != null && catalog.length() > 0) {
            // A failure to switch catalog is ignored, and the query then runs in the connection's
            // current catalog.
            try { conn.setCatalog(catalog); } catch(Exception ex) {}
         }

         int idx = qname.lastIndexOf('.');

         // A name without a dot has no table part; the noExprMsg message is shown and no query
         // runs.
         if(idx < 0) {
            GuiTool.showMessageDialog(null, noExprMsg);

            return;
         }

         String col = qname.substring(idx + 1);
         String table = qname.substring(0, idx);
         // For uniform SQL, the table comes from the field found under this exact path.
         String alias = sql instanceof UniformSQL ?
            ((UniformSQL) sql).getFieldByPath(qname).getTable() : null;

         // Example: qname "a.b.c" with field table "a" gives table "a" and column "b.c", rather
         // than "a.b" and "c" from the last-dot split.
         if(alias != null && qname.startsWith(alias + ".")) {
            table = alias;
            col = qname.substring(alias.length() + 1);
         }

         // for uniform sql, the table in the field may be an alias name, we
         // need to replace it with actual table name
         if(sql instanceof UniformSQL) {
            if(alias == null || alias.length() == 0) {
               GuiTool.showMessageDialog(null, noExprMsg);
               return;
            }

            // The alias is replaced by the SQL's table name for it when that name is a non-empty
            // String; a subquery name, which is not a String, leaves the alias as it is.
            Object atable = ((UniformSQL) sql).getTableName(alias);

            if(atable instanceof String && atable.toString().length() > 0) {
               alias = atable.toString();
            }
         }

         SQLHelper sqlHelper = SQLHelper.getSQLHelper(xds);
         // Column and table identifiers are quoted with the data source's SQLHelper.
         String query = "select distinct " + XUtil.quoteName(col, sqlHelper) +
            " from " + XUtil.quoteName(alias, sqlHelper);
         stmt = conn.createStatement();
         Object[] arr = null;
         List<Object> list = new ArrayList<>();

         // fall back to the original table if the query fails
         try {
            rs = stmt.executeQuery(query);
         }
         catch(Exception ex) {
            // The fallback drops distinct and selects from the table part of the qualified name.
            query = "select " + XUtil.quoteName(col, sqlHelper) +
               " from " + XUtil.quoteName(table.toString(), sqlHelper);
            rs = stmt.executeQuery(query);
         }

         while(rs.next()) {
            list.add(rs.getObject(1));
         }

         arr = list.toArray();
         // Values are sorted before the list is cut off, so the 500 shown are the first 500 in
         // sorted order.
         Tool.qsort(arr, true);

         DefaultListModel<Object> fieldListModel = new DefaultListModel<>();

         for(int i = 0; i < arr.length && i < 500; i++) {
            fieldListModel.addElement(arr[i]);
         }

         // The result set and statement are closed before the dialog opens; the finally block
         // closes them again and swallows any errors.
         rs.close();
         stmt.close();

         JList<Object> fieldList = new JList<>(fieldListModel);
         JDialog fieldDialog = new JDialog(parent, true);

         fieldDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         fieldDialog.setTitle(qname);
         fieldDialog.getContentPane().setLayout(new BorderLayout());
         fieldDialog.getContentPane().add(new JScrollPane(fieldList),
            BorderLayout.CENTER);
         fieldDialog.pack();
         fieldDialog.setSize(300, 200);
         fieldDialog.setLocation(200, 200);
         // setVisible on a modal dialog blocks until it is closed, so the rollback and close run
         // only after the user dismisses the list.
         fieldDialog.setVisible(true);
         conn.rollback(); // make sure no change commited to db
         conn.close();
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }
      finally {
         try { if(rs != null) rs.close(); } catch(Exception ex) {}
         try { if(stmt != null) stmt.close(); } catch(Exception ex) {}
         try { if(conn != null) conn.close(); } catch(Exception ex) {}
      }
   }

   /**
    * This method is called to merge various nodes into a vector of the
    * current fields.
    */
   @Override
   protected void mergeFields(XNode[] fields, DefaultListModel model) {
      // Appends each field the model does not already contain by equals, so merging never adds a
      // second copy of a node, whatever the allowDuplicate setting is.
      for(int i = 0; i < fields.length; i++) {
         XNode node = fields[i];

         if(!model.contains(node)) {
            model.addElement(node);
         }
      }
   }

   /**
    * This method is called to add nodes.
    */
   @Override
   protected void addNodes(XNode[] nodes) {
      // A leaf node is added as a field, while a non-leaf node adds its direct children, so
      // dropping a table adds all its columns. Nothing happens without a tree model or without
      // nodes.
      TreeModel tmodel = tree.getTreeModel();

      if(tmodel == null || nodes == null) {
         return;
      }

      for(int i = 0; i < nodes.length; i++) {
         if(tmodel.isLeaf(nodes[i])) {
            addNode(nodes[i]);
         }
         else {
            for(int j = 0; j < nodes[i].getChildCount(); j++) {
               addNode(nodes[i].getChild(j));
            }
         }
      }

      setEnabled();
   }

   /**
    * The message to the user if he try to use this feature on expression.
    */
   final static String noExprMsg = Catalog.getCatalog().getString(
      "designer.qb.jdbc.notSupportExpression");

   /**
    * Classpath resource paths for icons, resolved with getClass().getResource.
    */
   static String addexpres =
      "/fendato/report/design/images/formulaField.gif";

   static String editexpres =
      "/fendato/report/design/images/edit_formula.gif";

   static String drillres = "/fendato/uql/util/gui/images/drill.gif";
   static String fmtres = "/fendato/analytic/web/flash/util/images/ind_format.gif";

   final static String no_dup_msg = Catalog.getCatalog().getString("designer.qb.jdbc.addFieldOnlyOnce");

   /**
    * The last value passed to setValueChanged.
    */
   private boolean changed = false;
   private Object session;
   private XQuery query; // query need to be saved
   private SQLDefinition sql; // current sql
   /**
    * A clone taken in setSQL; none of this pane's listeners edit it.
    */
   private SQLDefinition osql; // original user defined sql
   private XNode selectedField; // The selected node
   private XRepository repository; // get metadata use
   private JDBCDataSource xds;
   private SQLTypes sqlTypes; // specific type node information.
   private FieldEdit fieldEdit; // live editing of expression
   private Connection conn = null; // use conn to get and execute sql
   protected JCheckBox distinctCB;// whether return distinct rows

   // expression editing operations
   private JButton editEB, addEB;
   private String[] type;
   private JComboBox typeCom;
   /**
    * Table metadata cache filled by getTableColumns; nothing in this class clears it.
    */
   private Hashtable tablemeta = new Hashtable(); // prevent later have to get table metadata again.
   private Catalog catalog = Catalog.getCatalog();
   private JPanel blankEditor;
   /**
    * This field has no initializer, so a true stored by layoutElements is not reset by field
    * initialization; setEnabled does nothing until it is true.
    */
   private boolean inited;
   private FieldEditor fieldEditor;

   // meta-info
   private Vector metamap = new Vector();
}
