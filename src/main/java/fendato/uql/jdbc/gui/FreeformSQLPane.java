/*
 * A property pane for editing a query's free-form SQL. It has a text area with Ctrl+Z undo, a
 * Parse SQL checkbox, a parse status label, and Get/Clear Column Info buttons that are shown only
 * when parsing is off. setSQL (with a UniformSQL), setQuery and setSession must come before
 * populate, which loads the widgets with listeners detached and snapshots the SQL for restore.
 * Edits then raise the changed and tchanged flags and fire "modified". update0 writes the parse
 * flag, the column info and the SQL string back. When parsing fails, it runs the query limited to
 * one row to learn the column names.
 */
package fendato.uql.jdbc.gui;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataService;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.builder.BuilderUtil;
import fendato.uql.builder.VariableEntry;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.JDBCTableNode;
import fendato.uql.jdbc.SQLDefinition;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XField;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.undo.UndoManager;

/**
 * This is the freeform SQL JDBC property pane.
 */
class FreeformSQLPane extends AbstractSQLPropertyPane {
   /**
    * Create a freeform sql property pane.
    */
   public FreeformSQLPane() {
      super();

      Catalog catalog = Catalog.getCatalog();
      // Word wrapping keeps long statements readable without horizontal scrolling.
      sqlTF.setLineWrap(true);
      sqlTF.setWrapStyleWord(true);
      this.setBorder(new TitledBorder(catalog.getString("SQL")));
      this.setLayout(new BorderLayout(0,3));
      this.add(new JScrollPane(sqlTF, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

      JPanel p1 = new JPanel();
      JPanel p3 = new JPanel();
      p3.setLayout(new BorderLayout(3,3));
      p3.add(parseCB, BorderLayout.WEST);
      p3.add(metaB, BorderLayout.CENTER);
      p3.add(clearB, BorderLayout.EAST);

      p1.setLayout(new BorderLayout(0,0));
      p1.add(p3, BorderLayout.WEST);
      p1.add(statusLB, BorderLayout.EAST);
      statusLB.setFont(new Font("Dialog", Font.PLAIN, 12));

      this.add(p1, BorderLayout.NORTH);

      sqlTF.setName("SQLEditPlace");
      parseCB.setName("ParseSQL");
      statusLB.setName("StatusDescription");

      sqlTF.getDocument().addDocumentListener(listener);
      // The undo manager records every document edit so the key listener can undo it on Ctrl+Z.
      sqlTF.getDocument().addUndoableEditListener(undoMgr);
      sqlTF.addKeyListener(keyListener);
      parseCB.addActionListener(changeListener);

      parseCB.setFont(new Font("Dialog", Font.PLAIN, 12));
      clearB.setFont(new Font("Dialog", Font.PLAIN, 11));
      metaB.setFont(new Font("Dialog", Font.PLAIN, 11));
   }

   /**
    * Set the text.
    */
   public void setText(String text) {
      // The text must not be null; surrounding whitespace is dropped before display.
      sqlTF.setText(text.trim());
   }

   /**
    * Get the text.
    */
   public String getText() {
      return sqlTF.getText();
   }

   /**
    * Set the underlying sql definition.
    */
   @Override
   public void setSQL(SQLDefinition sql) {
      super.setSQL(sql);
      // The definition is kept here as well as in the superclass, because every method below reads
      // this field.
      this.sql = sql;
   }

   /**
    * Get the underlying sql definition.
    */
   public SQLDefinition getSQL() {
      return sql;
   }

   /**
    * Set the underlying query.
    */
   public void setQuery(XQuery query) {
      this.query = query;
   }

   /**
    * Get the underlying query.
    */
   public XQuery getQuery() {
      return query;
   }

   /**
    * Set the underlying session.
    */
   public void setSession(Object session) {
      this.session = session;
   }

   /**
    * Get the underlying session.
    */
   public Object getSession() {
      return session;
   }

   /**
    * Populate the gui from the underlying sql.
    */
   public void populate() {
      // The listeners are detached so that loading the text and checkbox below does not mark the
      // pane as modified; they are reattached at the end.
      sqlTF.getDocument().removeDocumentListener(listener);
      parseCB.removeActionListener(changeListener);
      // This snapshot is what restore reads back.
      oldsql = new UniformSQL(sql);

      // The query must already be set, its data source must be a JDBCDataSource, and sql must be a
      // UniformSQL.
      JDBCDataSource ds = (JDBCDataSource) query.getDataSource();
      ((UniformSQL) sql).setDataSource(ds);
      setText(sql.getSQLString());
      // Discarding the history stops Ctrl+Z from undoing back past the loaded SQL.
      undoMgr.discardAllEdits();
      parseCB.setSelected(((UniformSQL) sql).isParseSQL());

      // cinfo is rebuilt with one named primitive type child per stored column. For example,
      // columns ID and NAME give two children with those names. It stays null when no column info
      // is stored.
      XField[] cols = ((UniformSQL) sql).getColumnInfo();

      cinfo = null;

      if(cols != null && cols.length > 0) {
         cinfo = new XTypeNode();

         for(int i = 0; i < cols.length; i++) {
            String cn = cols[i].getName();
            XTypeNode type = XSchema.createPrimitiveType(cols[i].getType());
            type.setName(cn);
            cinfo.addChild(type);
         }
      }

      statusLB.setText(Catalog.getCatalog().getString("Status") + ": "
         + getStatusString((UniformSQL) sql) + " ");
      changed = false;
      tchanged = false;
      setEnabled();
      sqlTF.getDocument().addDocumentListener(listener);
      parseCB.addActionListener(changeListener);
   }

   /**
    * The column buttons apply only to unparsed SQL. Get Column Info turns blue when the text or
    * column info has changed since the last fetch, and Clear is enabled only when column info
    * exists.
    */
   private void setEnabled() {
      metaB.setVisible(!parseCB.isSelected());
      metaB.setForeground(tchanged ? Color.blue : Color.black);
      clearB.setVisible(!parseCB.isSelected());
      clearB.setEnabled(cinfo != null && cinfo.getChildCount() > 0);
   }

   /**
    * Verify the content can be accepted.
    */
   public boolean verify() {
      return verify(true);
   }

   /**
    * Verify the content can be accepted.
    */
   public boolean verify(boolean action) {
      // Any content is accepted, so neither verify nor update0 stops on validation.
      return true;
   }

   /**
    * Update the value into underlying sql.
    */
   @Override
   protected boolean update0(boolean action) {
      if(!verify(action)) {
         return false;
      }

      // Other definition types are accepted without any write-back.
      if(!(sql instanceof UniformSQL)) {
         return true;
      }

      ((UniformSQL) sql).setParseSQL(parseCB.isSelected());

      // With parsing off, cinfo replaces the stored column info and the selection is cleared; with
      // no cinfo, the stored info is set to null. With parsing on, the column info is left
      // unchanged.
      if(!parseCB.isSelected()) {
         if(cinfo != null && cinfo.getChildCount() > 0) {
            XField[] fields = new XField[cinfo.getChildCount()];

            for(int i = 0; i < fields.length; i++) {
               XTypeNode col = (XTypeNode) cinfo.getChild(i);
               fields[i] = new XField(col.getName());
               fields[i].setType(col.getType());
            }

            ((UniformSQL) sql).setColumnInfo(fields);
            ((UniformSQL) sql).getSelection().clear();
         }
         else {
            ((UniformSQL) sql).setColumnInfo(null);
         }
      }

      // An unchanged SQL string ends the update here, after the parse flag and column info have
      // been saved.
      if(((UniformSQL) sql).hasSQLString() &&
         ((UniformSQL) sql).getSQLString().equals(getText()))
      {
         return true;
      }

      // Empty text clears the SQL string instead of parsing it.
      if(getText().length() == 0) {
         ((UniformSQL) sql).setSQLString(null);
         return true;
      }

      // Unedited text that has already been parsed is not reprocessed.
      if(!changed && ((UniformSQL) sql).getParseResult() != UniformSQL.PARSE_INIT) {
         return true;
      }

      JDBCDataSource ds = (JDBCDataSource) query.getDataSource();
      boolean str = !getText().equals(((UniformSQL) sql).getSQLString());

      // A failure to fetch metadata is logged, and the update continues without it.
      try {
         XRepository rep = XFactory.getRepository();
         XNode meta = rep.getMetaData(getSession(), ds, null);
         ((UniformSQL) sql).setMetaDataNode(meta);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      // The copy is taken before the new string is applied, so fixUniformSQLSelection can compare
      // the old selection with the new one.
      SQLDefinition osql = (SQLDefinition) this.getSQL().clone();

      ((UniformSQL) sql).setDataSource(ds);
      ((UniformSQL) sql).setSQLString(getText());

      try {
         XRepository rep = XFactory.getRepository();

         // parse failed
         if(((UniformSQL) sql).getParseResult() == UniformSQL.PARSE_FAILED) {
            // The error dialog appears only for an interactive update.
            if(action) {
               GuiTool.showMessageDialog(null,
                  Catalog.getCatalog().getString("designer.qb.jdbc.unableParseSql"),
                  Catalog.getCatalog().getString("Error"), JOptionPane.ERROR_MESSAGE);
            }

            // The query's definition is swapped temporarily so execute runs the new SQL; the old
            // definition is put back after the columns are collected.
            SQLDefinition old = ((JDBCQuery) query).getSQLDefinition();
            ((JDBCQuery) query).setSQLDefinition(sql);

            XNode table = execute(getQuery(), rep);

            if(table != null && table instanceof JDBCTableNode) {
               JDBCTableNode sql = (JDBCTableNode) table;

               // Each result column name is added to the selection; for example, a result with
               // columns a and b adds "a" and then "b".
               for(int i = 0; i < sql.getColCount(); i++) {
                  String cn = sql.getName(i);
                  ((UniformSQL) this.sql).getSelection().addColumn(cn);
               }

               sql.close();
            }

            ((JDBCQuery) query).setSQLDefinition(old);
         }

         // These fixes run for every parse outcome, not only after a failure.
         JDBCUtil.fixUniformSQLInfo((UniformSQL) sql, rep, session, ds);
         JDBCUtil.fixUniformSQLSelection(osql, sql);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      // Reaching here always reports success, even if an error was logged above.
      return true;
   }

   /**
    * Set flag that value is change.
    */
   public void setValueChanged(boolean changed) {
      this.changed = changed;

      if(changed) {
         // Only a change to true fires, and the old value is always given as false, so every edit
         // fires "modified" again.
         this.firePropertyChange("modified", false, changed);
      }
   }

   /**
    * Check if the value is changed.
    */
   public boolean isValueChanged() {
      return changed;
   }

   /**
    * Check if the tab is enabled.
    */
   public boolean isTabEnabled() {
      return true;
   }

   /**
    * Restore value to its original value.
    */
   public void restore() {
      ((UniformSQL) sql).read(oldsql);
   }

   /**
    * Execute a query through query service and show parameter dialog.
    */
   private XNode execute(XQuery query, XDataService database)
      throws Exception
   {
      XDataService dservice = XFactory.getDataService();
      UserVariable[] vars =
         dservice.getQueryParameters(getSession(), query, true);
      VariableTable vtable = null;

      // For parameters with a choice query other than this query's own name, the choices are run
      // before the parameter dialog opens. If the dialog returns null, the query is not executed.
      if(vars != null && vars.length > 0) {
         Frame root = Common2D.findFrame(this);

         for(int i = 0; i < vars.length; i++) {
            String cquery = vars[i].getChoiceQuery();

            if(cquery != null && !cquery.equals("") && !query.getName().equals(cquery)) {
               BuilderUtil.executeChoiceQuery(root, cquery, vars[i], getSession());
            }
         }

         vtable = VariableEntry.show(root, vars);

         if(vtable == null) {
            return null;
         }
      }

      XNode rtable = null;
      // limit the query to one row
      int rows = 0;

      // The max-rows limit is restored in finally even when execution fails; for example, a limit
      // of 500 becomes 1 for this run and then returns to 500.
      try {
         rows = query.getMaxRows();
         query.setMaxRows(1);
         rtable = dservice.execute(getSession(), query, vtable);
      }
      finally {
         query.setMaxRows(rows);
      }

      return rtable;
   }

   /**
    * Get the status string.
    */
   private static String getStatusString(UniformSQL sql) {
      Catalog catalog = Catalog.getCatalog();
      String status = "";

      // An unrecognised parse result leaves the status empty.
      switch(sql.getParseResult()) {
      case UniformSQL.PARSE_INIT:
         status = catalog.getString("designer.qb.parseInit");
         break;
      case UniformSQL.PARSE_SUCCESS:
         status = catalog.getString("designer.qb.parseSuccess");
         break;
      case UniformSQL.PARSE_PARTIALLY:
         status = catalog.getString("designer.qb.parsePartially");
         break;
      case UniformSQL.PARSE_FAILED:
         status = catalog.getString("designer.qb.parseFailed");
         break;
      }

      return status;
   }

   /**
    * Every kind of text edit marks both the pane and the column info as out of date.
    */
   DocumentListener listener = new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
         tchanged = true;
         setValueChanged(true);
         setEnabled();
      }
      public void insertUpdate(DocumentEvent e) {
         tchanged = true;
         setValueChanged(true);
         setEnabled();
      }
      public void removeUpdate(DocumentEvent e) {
         tchanged = true;
         setValueChanged(true);
         setEnabled();
      }
   };
   /**
    * Toggling Parse SQL also shows or hides the column buttons through setEnabled.
    */
   ActionListener changeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         setValueChanged(true);
         setEnabled();
      }
   };
   KeyListener keyListener = new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
         // When there is nothing to undo, the exception from undo is ignored.
         if(e.getKeyCode() == KeyEvent.VK_Z && e.isControlDown()) {
            try {
               undoMgr.undo();
            }
            catch(Exception ex) {
               // ignore
            }
         }
      }
   };

   /**
    * Field initializers run in order, so catalog must be declared before the actions below that
    * read it.
    */
   Catalog catalog = Catalog.getCatalog();
   AbstractAction clearListener =
      new AbstractAction(catalog.getString("Clear Column Info"))
   {
      // Clearing only drops cinfo; with parsing off, the next update0 stores null column info.
      public void actionPerformed(ActionEvent e) {
         if(!(sql instanceof UniformSQL)) {
            return;
         }

         cinfo = null;
         tchanged = true;
         FreeformSQLPane.this.setEnabled();
         setValueChanged(true);
      }
   };
   AbstractAction metaListener =
      new AbstractAction(catalog.getString("Get Column Info"))
   {
      // The query is cloned and given a new unparsed UniformSQL holding the current text, so the
      // pane's own sql and query are left untouched. Cancelling the parameter dialog returns
      // without any change. The result, typed as a table node that may occur from zero to
      // unbounded times, replaces cinfo. On an error, the error is logged and cinfo is kept.
      public void actionPerformed(ActionEvent e) {
         if(!(sql instanceof UniformSQL)) {
            return;
         }

         try {
            JDBCQuery q = (JDBCQuery) query.clone();
            UniformSQL sql = new UniformSQL();
            sql.setParseSQL(false);
            sql.setSQLString(sqlTF.getText());
            VariableTable vparams = null;
            XDataService ds = XFactory.getDataService();
            Object sservice = getSession();
            q.setSQLDefinition(sql);

            UserVariable[] ovars = ds.getQueryParameters(sservice, q, true);

            if(ovars != null && ovars.length > 0) {
               vparams = VariableEntry.show(Common2D.findFrame(FreeformSQLPane.this), ovars);

               if(vparams == null) {
                  return;
               }
            }

            XTypeNode tnode = new XTypeNode("table");
            tnode.setMinOccurs(0);
            tnode.setMaxOccurs(Integer.MAX_VALUE);
            cinfo = q.getOutputTypeForNonParseableSQL(tnode, vparams, sservice);
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
            return;
         }

         tchanged = false;
         FreeformSQLPane.this.setEnabled();
         setValueChanged(true);
      }
   };

   /**
    * These buttons take their labels and handlers from the actions above, which must already be
    * initialized.
    */
   private JButton metaB = new JButton(metaListener);
   private JButton clearB = new JButton(clearListener);
   private JTextArea sqlTF = new JTextArea(10, 40);
   private JCheckBox parseCB = new JCheckBox(catalog.getString("Parse SQL"));
   private JLabel statusLB = new JLabel();
   private SQLDefinition sql;
   private XTypeNode cinfo;
   private UniformSQL oldsql;
   private XQuery query;
   private Object session;
   /**
    * changed means any edit since populate; tchanged means the text was edited or the column info
    * was cleared since column info was last fetched.
    */
   private boolean changed, tchanged;
   private UndoManager undoMgr = new UndoManager();
}
