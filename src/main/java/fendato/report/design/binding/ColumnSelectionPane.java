/*
 * Lets a report designer choose which columns a binding returns. A tree of available columns sits
 * beside an ordered list of chosen columns, and buttons, double-click and drag-and-drop move
 * fields between them. A command bar reorders, sorts, hides, creates and edits formula columns.
 * populate() rebuilds the tree from the source attribute and fills the list model colMD from the
 * binding's stored ColumnSelectionAttr; update() copies the list order, the allRows set and the
 * distinct flag into a fresh attribute and hands it to the binding. The allRows set of source
 * names is shared by the list selection listener, the "Include All Rows" checkbox listener,
 * populate and update, so that checkbox works per source rather than per column. Button states are
 * recomputed through setEnabled after selection changes, and they consult the summary attribute so
 * group columns stay in place, summary columns cannot be removed and group columns cannot be
 * sorted.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.design.BindingScriptDialog;
import fendato.report.internal.BindableFieldElementDef;
import fendato.report.internal.Util;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.FormulaField;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.MapAttr;
import fendato.report.internal.binding.MapBindingAttr;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.erm.AttributeRef;
import fendato.uql.jdbc.SQLHelper;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.IteratorEnumeration;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.widget.Grid2Layout;
import fendato.widget.STree;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Options pane data source tab, allows selecting of a list of columns
 * which will be shown in the result set.
 */
public class ColumnSelectionPane extends FilterPane {
   /**
    * Field initializers have already built colMD, colLT, the tree pane and the action pane when
    * this body runs. The checkboxes and columnPnl are created here, and initLayout must come after
    * them because it adds columnPnl to the layout.
    */
   protected ColumnSelectionPane() {
      super();

      allRowsCB = new JCheckBox(catalog.getString("Include All Rows"));
      retriveDistinctRowsCB = new JCheckBox(catalog.getString(
         "Retrive Distinct Rows Only"));
      null_msg = catalog.getString("designer.binding.colSelection.specifyFormulaName");
      invisible_msg = catalog.getString(
         "designer.binding.colSelection.allColInvisible");
      dup_msg = catalog.getString("designer.binding.colSelection.formulaConflicts");
      // Must follow the checkbox creation above, because the ColumnPane constructor adds allRowsCB
      // and retriveDistinctRowsCB to its own panel, and adding a null component to a Swing
      // container throws.
      columnPnl = new ColumnPane();

      initLayout();

      allRowsCB.setName("IncludeAllRows");
   }

   /**
    * Initialize the layout.
    */
   protected void initLayout() {
      // commandPnl is assigned inline below, so it exists only once this method has run, and
      // setEnabled, which calls commandPnl.setEnabled, must not be called before that.
      Grid2Layout g2 = new Grid2Layout(new Insets(0, 0, 0, 0));
      setLayout(g2);

      int pad = 18;
      Insets insets = new Insets(0, 2, 0, 2);

      add(new TreeExpandPnl(), g2.at(0, 0, 1, 1).setWeightY(0).setWeightX(0.5));
      add(treePnl, g2.at(1, 0, 1, 1).setWeightY(0.01).setWeightX(0.5));
      add(actionPnl, g2.at(0, 1, 2, 1, pad, insets).setWeightY(0.01).setWeightX(0));
      add(commandPnl = createCommandPane(), g2.at(0, 2, 1, 1).
         setWeightY(0).setWeightX(0.2));
      add(columnPnl, g2.at(1, 2, 1, 1).setWeightY(0.01).setWeightX(0.4));

   }

   /**
    * Get the tab name.
    * @return the name of the pane.
    */
   public String getName() {
      return catalog.getString("Columns");
   }

   /**
    * Populate the pane with the binding info.
    */
   public void populate() {
      // The tree is rebuilt first and then the list; setEnabled goes last so that button and
      // checkbox states reflect the new tree, list and source attribute.
      initTree(getSourceAttr());
      populateColumnList();

      ColumnSelectionAttr attr = getBindingAttr().getColumnSelectionAttr();

      retriveDistinctRowsCB.setSelected(attr.isDistinct());
      setEnabled();
   }

   /**
    * Initialize the tree.
    */
   protected void initTree(SourceAttr sattr) {
      // Listeners are detached while the tree is rebuilt, so replacing the model triggers no
      // enablement or click handling. Re-adding them at the end keeps exactly one registration of
      // each, across repeated populate calls and even though the TreePane constructor already
      // registered selListener.
      ctree.removeTreeSelectionListener(selListener);
      ctree.removeMouseListener(right2Listener);
      ctree.removeAll();
      ctree.enableDnD();

      STree.Node root = createTreeNode(ctree, sattr, null);
      ctree.setModel(new DefaultTreeModel(root));

      if(ctree.getRoot().getChildCount() == 1) {
         ctree.expandAll();
      }
      else {
         ctree.expand(2); // don't expand root tables list since it could
                          // be very long.
      }

      ctree.addTreeSelectionListener(selListener);
      ctree.addMouseListener(right2Listener);
   }

   /**
    * Populate the selected column list.
    */
   protected void populateColumnList() {
      // Both listeners are detached during the rebuild. Otherwise clearing and refilling the list
      // would run colListener, whose checkbox update would in turn fire allRowsListener and add or
      // remove allRows entries while the set is being reloaded.
      colLT.removeListSelectionListener(colListener);
      allRowsCB.removeItemListener(allRowsListener);
      colLT.clearSelection();
      colMD.removeAll();
      allRows.clear();

      ColumnSelectionAttr attr = getBindingAttr().getColumnSelectionAttr();
      // The query's current column selection is handed to the stored attribute before that
      // attribute's column selection is enumerated below.
      attr.updateColumnSelection(createQueryColumnSelection());
      Enumeration attrs = attr.getColumnSelection().getAttributes();
      boolean populated = false;

      while(attrs.hasMoreElements()) {
         // Stored formula fields are taken as they are. Any other stored field is kept only when
         // columns.findAttribute matches it among the available columns, so a column the source no
         // longer offers is dropped from the list. For a match, the stored object itself goes into
         // the list and only its data type is copied from the available column.
         Field obj = (Field) attrs.nextElement();
         // formula field or have reference
         Field field = (obj instanceof FormulaField) ? obj :
            (Field) columns.findAttribute(obj);

         if(field != null) {
            obj.setDataType(field.getDataType());
            colMD.add(obj);
            populated = true;

            // add to all rows set
            String[] sources = getSources(field);

            // Every source of a kept field that the stored attribute marks as all-rows goes back
            // into allRows; because allRows is a set, several columns from one source add that
            // source only once.
            for(int i = 0; i < sources.length; i++) {
               if(attr.isAllRows(sources[i])) {
                  allRows.add(sources[i]);
               }
            }
         }
      }

      // only add default value when the whole column selection is empty
      if(!populated) {
         populateDefaultColumnList();
      }

      colLT.addListSelectionListener(colListener);
      allRowsCB.addItemListener(allRowsListener);
   }

   /**
    * Set default column selection.
    */
   private void populateDefaultColumnList() {
      // With no source attribute nothing is added. Otherwise the column metadata of the source
      // query is read, and any exception is logged, leaving in the list whatever columns were
      // added before the failure.
      SourceAttr sattr = getSourceAttr();

      if(sattr != null) {
         try {
            TableLens table = context.getDesignSession().getQueryMetaData(
               sattr.getSource(), context.getReport(), sattr.getType(), null);

            if(table != null) {
               for(int i = 0; i < table.getColCount(); i++) {
                  // Row 0 of the metadata table is read as the column header row; a null or empty
                  // header at column index 2, for example, is named "Column [2]".
                  Object col = table.getObject(0, i);
                  String colnames = ((col == null || col.equals("")) ?
                                     ("Column [" + i + "]") : col.toString());
                  AttributeRef attr = new AttributeRef(null, colnames);
                  // A name found among the available columns reuses that field, and otherwise a
                  // new BaseField is created. Either way the data type is recomputed from the
                  // table, and the field is appended without the duplicate check that addField
                  // applies.
                  Field cf = (Field) columns.findAttribute(attr);
                  Field field = null;

                  if(cf == null) {
                     field = new BaseField(attr);
                  }
                  else {
                     field = cf;
                  }

                  field.setDataType(Util.createTypeNode(table, field.getName()).getType());
                  colMD.add(field);
               }
            }
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
         }
      }
   }

   /**
    * Update the changes.
    */
   protected boolean update(boolean isFinish) {
      // Builds a fresh attribute from the list in its current order instead of editing the stored
      // one, and returns whatever the binding answers when given it.
      ColumnSelectionAttr attr = new ColumnSelectionAttr();
      ColumnSelection selection = new ColumnSelection();
      boolean hasVisible = false;

      for(int i = 0; i < colMD.getSize(); i++) {
         Field field = colMD.getField(i);

         selection.addAttribute(field);

         hasVisible = hasVisible || field.isVisible();
      }

      // An empty list passes, but a non-empty list in which every column is hidden is refused with
      // a message and nothing is written. Three hidden columns give false, while zero columns save
      // an empty selection.
      if(!hasVisible && colMD.getSize() > 0) {
         GuiTool.showMessageDialog(this, invisible_msg);
         return false;
      }

      attr.setColumnSelection(selection);
      attr.setQueryColumnSelection(createQueryColumnSelection());

      // Each source in allRows is written with the all-rows flag on; sources not in the set are
      // simply absent from the new attribute.
      Iterator iter = allRows.iterator();

      while(iter.hasNext()) {
         String s = (String) iter.next();
         attr.setAllRows(s, true);
      }

      attr.setDistinct(retriveDistinctRowsCB.isSelected());

      return getBindingAttr().setColumnSelectionAttr(attr);
   }

   /**
    * Update the enabled state of components.
    */
   protected void setEnabled() {
      // The child panes update first. The rest decides only the "Include All Rows" checkbox,
      // judged on the lowest selected row, because JList.getSelectedIndex returns the smallest
      // selected index.
      actionPnl.setEnabled();
      commandPnl.setEnabled();

      int idx = colLT.getSelectedIndex();
      boolean sim = getSourceAttr().getType() == SourceAttr.MODEL;
      boolean join = getSourceAttr().getJoinSourceCount() > 0;
      boolean fullOuterJoin = supportsFullOuterJoin();
      Field field = idx >= 0 ? colMD.getField(idx) : null;
      // With nothing selected the source array is empty, and that alone keeps the checkbox
      // disabled.
      String[] sources = field == null ? new String[0] : getSources(field);

      // "All rows" can only be toggled for a selected column that maps to at least one source. The
      // source must be a data model or have joins, and the data source must support full outer
      // joins.
      allRowsCB.setEnabled(idx >= 0 && sources.length > 0 &&
                           ((sim || join) && fullOuterJoin));
   }

   /**
    * Check if SQLHeler supports FULL_OUTERJOIN.
    * @return true if supports, false otherwise.
    */
   private boolean supportsFullOuterJoin() {
      // Returns false only when the registry finds a data source for the prefix and that source's
      // SQL helper reports no full outer join support. A prefix with no data source, or any
      // exception, counts as supported; the exception is logged as a warning.
      try {
         String prefix = getSourceAttr().getPrefix();
         XDataSource db = DataSourceRegistry.getRegistry().getDataSource(prefix);

         if(db != null && !SQLHelper.getSQLHelper(db).supportsOperation(
            SQLHelper.FULL_OUTERJOIN)) {
            return false;
         }

         return true;
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.WARNING);
         return true;
      }
   }

   /**
    * Check if the target element is field element.
    */
   protected boolean isBindToFieldElement() {
      // The list renderer and the command pane use this: for field elements only the first two
      // list rows render as visible, and the hide button stays disabled.
      return context.getReportElement() instanceof BindableFieldElementDef;
   }

   /**
    * Check if the pane is verified.
    */
   public boolean verify(boolean isFinish) {
      // Always passes; the only check this pane makes, that at least one column is visible, is
      // done in update instead.
      return true;
   }

   protected Field findFieldInAttrs(Field field) {
      Field f = null;

      // Asks the condition attribute first and the summary attribute second for a field matching
      // the argument. The first non-null answer is returned, or the argument itself when neither
      // has one.
      f = getBindingAttr().getConditionAttr().contains(field);

      if(f == null) {
         f = getBindingAttr().getSummaryAttr().contains(field);
      }

      if(f == null) {
         f = field;
      }

      return f;
   }

   /**
    * Insert a field into the column selection.
    */
   private boolean addField(Field field, int idx) {
      // Returns false for null or for a field isColumnExisted reports, which tells addColumns not
      // to advance its insert position; a negative idx appends.
      if(field == null || isColumnExisted(field)) {
         return false;
      }

      // use the field in aggr or condition if it's found
      Field f = findFieldInAttrs(field);

      if(idx >= 0) {
         colMD.add(idx, f);
      }
      else {
         colMD.add(f);
      }

      return true;
   }

   private boolean isColumnExisted(Field field) {
      // Compares the candidate with each listed column on source (only for BaseField), entity and
      // attribute. Two nulls count as equal and null against a value as different, so a listed
      // column with source "q1" never matches a candidate whose source is null.
      String fsource = null;
      String fentity = field.getEntity();
      String fattr = field.getAttribute();

      if(field instanceof BaseField) {
         fsource = ((BaseField) field).getSource();
      }

      for(int i = 0; i < colMD.getSize(); i++) {
         Field f = colMD.getField(i);
         String source = null;
         String entity = f.getEntity();
         String attr = f.getAttribute();

         if(f instanceof BaseField) {
            source = ((BaseField) f).getSource();
         }

         if(source != null && fsource == null ||
            source == null && fsource != null ||
            source != null && fsource != null &&
            !source.equals(fsource)) {
            continue;
         }

         if(entity != null && fentity == null ||
            entity == null && fentity != null ||
            entity != null && fentity != null &&
            !entity.equals(fentity)) {
            continue;
         }

         if(attr != null && fattr == null ||
            attr == null && fattr != null ||
            attr != null && fattr != null && !attr.equals(fattr)) {
            continue;
         }

         // A column that is equal on all three keys and also has the same text form counts as
         // already present.
         if(f.toString().equals(field.toString())) {
            return true;
         }

         // When the keys are equal but the text form differs and the attribute is non-null, the
         // duplicate-attribute warning is shown and the scan ends with false; with a null
         // attribute the scan moves on to the next row.
         if(attr != null && attr.equals(fattr)) {
            GuiTool.showMessageDialog(this,
               catalog.getString("designer.binding.colAttrDuplicate"),
               catalog.getString("Warning"),
               JOptionPane.WARNING_MESSAGE);

            return false;
         }
      }

      return false;
   }

   /**
    * If ODBC data source supports SQL expression.
    * @return true if ODBC data source supports SQL expression.
    */
   public boolean supportSQLFormula() {
      // The formula dialog calls this to decide whether its SQL option stays enabled.
      return supportSQLFormula(getSourceAttr());
   }

   /**
    * If the data source is mergeable query and hence the formula
    * script is sql expression.
    * @param sattr source attributes.
    * @return true if supported.
    */
   private boolean isSourceMergeable(SourceAttr sattr) {
      // A data model is always mergeable. Queries and local queries look the query up in the
      // repository first and then in the report, and any other type, a missing query or a lookup
      // error gives false.
      if(sattr.getType() == SourceAttr.MODEL) {
         return true;
      }
      else if(sattr.getType() == SourceAttr.QUERY ||
              sattr.getType() == SourceAttr.LOCAL_QUERY) {
         try {
            ReportSheet report = context.getReport();
            XQuery q = XFactory.getRepository().getQuery(sattr.getSource());

            if(q == null) {
               q = report.getQuery(sattr.getSource());
            }

            if(q == null) {
               return false;
            }

            return XUtil.isQueryMergeable(q);
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.WARNING);
            return false;
         }
      }

      return false;
   }

   /**
    * If the data source is mergeable query and hence the formula
    * script is sql expression.
    * @param sattr source attributes.
    * @return true if supported.
    */
   public boolean supportSQLFormula(SourceAttr sattr) {
      return isSourceMergeable(sattr);
   }

   /**
    * Get all sources related to the field;
    */
   private String[] getSources(Field field) {
      // Collects the names that this field's "all rows" flag is keyed by. These are its entity, if
      // any, and, only when the source has joins and the field is a BaseField, its own source, or
      // the main source when it has none. A field with entity "E" and no source in a joined query
      // gives {"E", main source}. With no joins and no entity the array is empty, which disables
      // the checkbox. The set removes duplicates, and the array order is whatever the HashSet
      // yields.
      Set linkSet = new HashSet();

      // entity field?
      String entity = field.getEntity();

      if(entity != null) {
         linkSet.add(entity);
      }

      // query field?
      if(getSourceAttr().getJoinSourceCount() > 0 &&
         field instanceof BaseField) {
         String source = ((BaseField) field).getSource();

         if(source != null) {
            linkSet.add(source);
         }
         else {
            linkSet.add(getSourceAttr().getSource());
         }
      }

      String[] sources = new String[linkSet.size()];
      linkSet.toArray(sources);

      return sources;
   }

   /**
    * Add all nodes to list.
    */
   private boolean addAll(TreeModel model, STree.Node node, STree.Node root) {
      // Walks the tree model depth-first and hands every leaf except the root to addColumns, one
      // leaf at a time. Each leaf therefore gets an insert point recomputed from the current list
      // selection, and addField rejects duplicates.
      if(node.getParent() != null && model.isLeaf(node)) {
         Node[] nodes = new Node[] {(Node) node.getUserData()};
         addColumns(nodes);
      }

      for(int i = 0; i < model.getChildCount(node); i++) {
         if(!addAll(model, (STree.Node) model.getChild(node, i), root)) {
            return false;
         }
      }

      return true;
   }

   private int addColumns(Node[] nodes) {
      // The insert point comes from findInsertPoint applied to the lowest selected row; a negative
      // result falls back to appending.
      int idx = colLT.getSelectedIndex();
      int cnt = 0; // counter

      // insert point
      int index = findInsertPoint(idx);

      if(index < 0) {
         index = colMD.getSize();
      }

      // cnt counts every field offered, accepted or not, while index advances only after a
      // successful insert, so the accepted fields land next to each other in the order the nodes
      // yield them.
      for(int i = 0; i < nodes.length; i++) {
         for(Iterator it = nodes[i].getFields(); it.hasNext();) {
            Field f = (Field) it.next();

            cnt++;

            if(addField(f, index)) {
               index++;
            }
         }
      }

      if(index <= idx) {
         colLT.setSelectedIndex(idx + cnt);
      }

      return cnt;
   }

   /**
    * Tree selection listener.
    */
   TreeSelectionListener selListener = new TreeSelectionListener() {
      // A tree selection change only recomputes enablement, which for the action pane decides
      // whether the add button is usable.
      public void valueChanged(TreeSelectionEvent evt) {
         setEnabled();
      }
   };

   /**
    * Column selection listener.
    */
   protected ListSelectionListener colListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent evt) {
         // Syncs the checkbox to the lowest selected row: it is checked when any of that field's
         // sources is in allRows. When this flips the checkbox, allRowsListener fires and applies
         // the new state to the sources of every selected row.
         int idx = colLT.getSelectedIndex();

         // update all rows check box
         if(idx >= 0) {
            Field field = colMD.getField(idx);
            boolean includeAll = false;
            String[] sources = getSources(field);

            for(int i = 0; i < sources.length; i++) {
               if(allRows.contains(sources[i])) {
                  includeAll = true;
                  break;
               }
            }

            allRowsCB.setSelected(includeAll);
         }

         setEnabled();
      }
   };

   /**
    * All rows check box listener.
    */
   private ItemListener allRowsListener = new ItemListener() {
      // Adds or removes the sources of every selected field in allRows. Because the set is keyed
      // by source, unchecking one column from source "S" also clears "S" for every other column of
      // that source.
      public void itemStateChanged(ItemEvent evt) {
         if(colLT.getSelectedIndex() >= 0) {
            int[] indexes = colLT.getSelectedIndices();

            for(int j = 0; j < indexes.length; j++) {
               Field field = colMD.getField(indexes[j]);
               String[] sources = getSources(field);

               if(allRowsCB.isSelected()) {
                  for(int i = 0; i < sources.length; i++) {
                     allRows.add(sources[i]);
                  }
               }
               else {
                  for(int i = 0; i < sources.length; i++) {
                     allRows.remove(sources[i]);
                  }
               }
            }
         }
      }
   };

   /**
    * Double-click listener, adds the selected tree columns.
    */
   MouseListener right2Listener = new MouseAdapter() {
      // A double-click with the first mouse button adds the selected tree nodes exactly as the add
      // button does; that listener never reads the null event.
      public void mouseClicked(MouseEvent e) {
         if((e.getClickCount() == 2) && (e.getButton() == 1) ) {
            addColListener.actionPerformed(null);
         }
      }
   };

    /**
    * Remove all columns.
    */
   ActionListener removeAllListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Walks from the last row to the first, so each removal shifts only rows already visited.
         // Rows that isRemovable refuses, such as summary fields, stay in the list.
         ListModel model = colLT.getModel();

         for(int i = model.getSize() - 1; i >= 0; i--) {
            if(isRemovable(true, i)) {
               colMD.remove(i);
            }
         }
      }
   };

    /**
    * Add the current selected column.
    */
   ActionListener addColListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Each tree node carries its Node as user data, and the array keeps the order in which
         // getSelectedNodes returns them.
         STree.Node[] nodes = ctree.getSelectedNodes();
         Node[] nds = new Node[nodes.length];

         for(int i = 0; i < nodes.length; i++) {
            nds[i] = (Node) nodes[i].getUserData();
         }

         int added = addColumns(nds);

         // After adding, the tree selection moves to the row after the last selected one when the
         // bounds check allows, so repeated clicks step down the tree.
         int[] rows = ctree.getSelectionRows();
         // select next node

         if(rows != null && rows.length > 0 &&
            rows[rows.length - 1] + added < ctree.getRowCount()) {
            ctree.setSelectionRow(rows[rows.length - 1] + 1);
         }
      }
   };

    /**
    * Add all the available columns.
    */
   ActionListener addAllListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Starts at the root, which addAll itself never adds because it has no parent.
         STree.Node root = ctree.getRoot();

         addAll(ctree.getModel(), root, root);
      }
   };

   /**
    * Remove selected columns.
    */
    ActionListener rmColListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Removes from the highest selected index down so the lower indexes stay valid, and
         // tracks the smallest removed index. The selection then lands on the row that moved into
         // that slot, or on the last row if the slot is past the end: removing rows 1 and 3 of
         // five selects row 1, which was row 2. The TreePane also registers this listener with the
         // tree's drop handling, and it always works on the list's current selection.
         int[] indexes = colLT.getSelectedIndices();
         int index = colLT.getSelectedIndex();

         for(int i = indexes.length - 1; i >= 0; i--) {
            if(isRemovable(true, indexes[i])) {
               index = Math.min(index, indexes[i]);
               colMD.remove(indexes[i]);
            }
         }

         if(index >= 0 && index < colMD.getSize()) {
            colLT.setSelectedIndex(index);
         }
         else {
            colLT.setSelectedIndex(colMD.getSize() - 1);
         }
      }
   };

   /**
    * Move the selected columns down.
    */
   protected ActionListener moveDownListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Walks from the bottom, so a lower selected row moves before the one above it. Each move
         // lifts the row below a selected field above it and increments the stored index, so the
         // same fields stay selected: rows {1, 2} of four become {2, 3}. CommandPane enables this
         // only when the last selected row is not the bottom one.
         int[] values = colLT.getSelectedIndices();

         for(int i = values.length - 1; i >= 0; i--) {
            if(values[i] < colMD.getSize() - 1) {
               Field field = colMD.getField(values[i] + 1);
               colMD.remove(values[i] + 1);
               colMD.add(values[i], field);

               values[i]++;
            }
         }

            colLT.setSelectedIndices(values);
      }
   };

   /**
    * Move the selected columns up.
    */
   protected ActionListener moveUpListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Mirrors move-down but walks from the top: rows {1, 2} of four become {0, 1}. The button
         // is enabled only when the first selected row is not row 0.
         int[] values = colLT.getSelectedIndices();

         for(int i = 0; i < values.length; i++) {
            if(values[i] > 0) {
               Field field = colMD.getField(values[i] - 1);
               colMD.remove(values[i] - 1);
               colMD.add(values[i], field);

               values[i]--;
            }
         }

         colLT.setSelectedIndices(values);
      }
   };

   /**
    * Toggle the visibility of the selected columns.
    */
   ActionListener visibleListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Flips the visibility of each selected row that isVisibilityChangable allows and skips
         // the rest. Removing and reinserting the same field at its index fires list events so the
         // row repaints in its new style, and the original selection is restored at the end.
         int[] values = colLT.getSelectedIndices();

         if(values.length > 0 && values[0] >= 0) {
            for(int i = 0; i < values.length; i++) {
               if(!isVisibilityChangable(true, values[i])) {
                  continue;
               }

               Field field = colMD.getField(values[i]);

               field.setVisible(!field.isVisible());
               colMD.remove(values[i]);
               colMD.add(values[i], field);
            }

            colLT.setSelectedIndices(values);
         }
      }
   };

   /**
    * Edit the selected formula field.
    */
   protected ActionListener editListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // CommandPane enables the edit button only for a single selected FormulaField, which
         // keeps this cast valid. The dialog's callback replaces the row at the index captured
         // here with the new field the dialog builds.
         final int idx = colLT.getSelectedIndex();

         if(idx >= 0) {
            FormulaField f = (FormulaField) colMD.getField(idx);

            final FormulaOptionDialog dialog = new FormulaOptionDialog(ColumnSelectionPane.this);
            ActionListener al = new ActionListener() {
               public void actionPerformed(ActionEvent evt) {
                  colMD.setField(idx, dialog.getFormulaField());
               }
            };

            dialog.populate(f);
            dialog.setActionListener(al);
            Tool.show(dialog);
         }
      }
   };

   /**
    * Create a new formula field.
    */
   protected ActionListener newListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Opened with null, so the dialog treats this as a new formula; its callback appends the
         // result to the end of the list.
         final FormulaOptionDialog dialog = new FormulaOptionDialog(ColumnSelectionPane.this);

         ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               colMD.add(dialog.getFormulaField());
            }
         };

         dialog.populate(null);
         dialog.setActionListener(al);
         Tool.show(dialog);
      }
   };

    /**
    * Cycle the sort order of the selected columns.
    */
   protected ActionListener sortListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // The next order value comes from the lowest selected field as (order + 1) % 3 and is
         // written to every selected field, so the selection cycles through three values together;
         // a first field at 2 sends all selected fields to 0. setField fires a change event so the
         // order icons repaint.
         int idx = colLT.getSelectedIndex();

         if(idx >= 0) {
            int ord = (colMD.getField(idx).getOrder() + 1) % 3;

            int[] values = colLT.getSelectedIndices();

            for(int i = 0; i < values.length; i++) {
               Field field = colMD.getField(values[i]);
               field.setOrder(ord);

               colMD.setField(values[i], field);
            }
         }
      }
   };

   /**
    * Check if a name is already used by a column of the selection.
    */
   private boolean isNameExists(ColumnSelection sel, String name, boolean hasSource)
   {
      // A name conflicts with an available column regardless of case when the source is mergeable
      // and the caller passes true for hasSource, and otherwise only on an exact match. For
      // example, "total" clashes with "TOTAL" for an SQL formula on a mergeable source but not for
      // a script formula.
      for(int i = 0; i < sel.getAttributeCount(); ++i) {
         String attr = sel.getAttribute(i).getAttribute();

         if((isSourceMergeable(getSourceAttr()) && hasSource) &&
            attr.equalsIgnoreCase(name)) {
            return true;
         }
         else if(attr.equals(name)) {
             return true;
         }
      }

      return false;
   }

   static private int findTypeIndex(String s)
   {
      // Returns the position of an internal type name in types, or -1 when it is absent. Because
      // typestrs runs parallel to types, the same position selects the matching combo entry:
      // "integer" gives 7, shown as "Integer".
      for(int i = 0; i < types.length; ++i) {
         if(types[i].equals(s)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Find the position where new columns are inserted.
    */
   protected int findInsertPoint(int idx) {
      if(colMD.getSize() == 0) {
         return 0;
      }

      if(idx < 0) {
         return colMD.getSize();
      }

      // The point starts just after the selected row but never before the first non-group row.
      // With group rows 0 and 1 and row 0 selected, the first non-group row is 2 and max(1, 2)
      // gives 2. When every row is a group field, the point is simply after the selection.
      idx++;
      SummaryAttr summary = getBindingAttr().getSummaryAttr();

      // insert after the leading group columns
      for(int i = 0; i < colMD.getSize(); i++) {
         if(summary.containsInGroup(colMD.getField(i)) == null) {
            return Math.max(idx, i);
         }
      }

      return idx;
   }

   /**
    * Check if the column at the index can be removed.
    */
   protected boolean isRemovable(boolean hasColumn, int idx) {
      // A column is locked when there is none (hasColumn false), or when the summary attribute
      // contains it or holds it as a second field; only unlocked columns may be removed.
      Field field = hasColumn ? colMD.getField(idx) : null;
      boolean fixed = !hasColumn;
      SummaryAttr summary = getBindingAttr().getSummaryAttr();

      if(summary.contains(field) != null) {
         fixed = true;
      }
      else if(summary.containsSecondFieldInSummary(field)) {
         fixed = true;
      }

      return !fixed;
   }

   /**
    * Check if the column at the index can be moved up.
    */
   protected boolean isMoveUpAble(boolean hasColumn, int idx) {
      // Moving up is refused for a group field and for any field directly below a group field, so
      // a group column never swaps places with a neighbour this way.
      Field field = hasColumn ? colMD.getField(idx) : null;
      boolean allow = true;
      SummaryAttr summary = getBindingAttr().getSummaryAttr();

      if(summary.containsInGroup(field) != null) {
         allow = false;
      }
      else if(idx - 1 >= 0 && idx - 1 < colMD.getSize() &&
         summary.containsInGroup(colMD.getField(idx - 1)) != null)
      {
         allow = false;
      }

      return allow;
   }

   /**
    * Check if the column at the index can be moved down.
    */
   protected boolean isMoveDownAble(boolean hasColumn, int idx) {
      // Mirrors isMoveUpAble for the row below: a group field, or any field directly above one,
      // cannot move down.
      Field field = hasColumn ? colMD.getField(idx) : null;
      boolean allow = true;
      SummaryAttr summary = getBindingAttr().getSummaryAttr();

      if(summary.containsInGroup(field) != null) {
         allow = false;
      }
      else if(idx + 1 < colMD.getSize() &&
         summary.containsInGroup(colMD.getField(idx + 1)) != null)
      {
         allow = false;
      }

      return allow;
   }

   /**
    * Check if the visibility of the column at the index can be changed.
    */
   protected boolean isVisibilityChangable(boolean hasColumn, int idx) {
      Field field = hasColumn ? colMD.getField(idx) : null;

      // Summary fields keep their visibility as it is.
      if(getBindingAttr().getSummaryAttr().contains(field) != null) {
         return false;
      }

      Object battr = getBindingAttr();

      // map aggregate and geography columns must stay visible
      if(battr instanceof MapBindingAttr) {
         MapAttr mattr = ((MapBindingAttr) battr).getMapAttr();

         if(mattr != null && field != null &&
            (field.equals(mattr.getAggregateColumn()) ||
             mattr.isGeographyColumn(field)))
         {
            return false;
         }
      }

      return true;
   }

   /**
    * Check if the column at the index can be sorted.
    */
   protected boolean isSortable(boolean hasColumn, int idx) {
      // Group fields cannot be sorted here, and the list renderer shows them without an order icon
      // whatever their stored order.
      return !isGroupField(hasColumn ? colMD.getField(idx) : null);
   }

   /**
    * Check if the field is a group field.
    */
   protected boolean isGroupField(Field field) {
      return getBindingAttr().getSummaryAttr().containsInGroup(field) != null;
   }

   /**
    * Check if the field is a summary field.
    */
   protected boolean isSummaryField(Field field) {
      return getBindingAttr().getSummaryAttr().containsInAggregate(field) != null;
   }

   /**
    * Dialog for creating or editing a formula column. populate loads a field, or a blank one for a
    * new formula. OK validates the name and any SQL expression and rebuilds the field; for a new
    * formula the first OK opens the matching expression editor instead of closing. That editor
    * clears firstTime, so the next OK disposes the dialog and calls the listener given to
    * setActionListener, which reads the result through getFormulaField.
    */
   class FormulaOptionDialog extends JDialog
   {
      public FormulaOptionDialog(Component parent)
      {
         super(Common2D.findDialog(parent));

         // The combo holds the English labels from typestrs; this renderer shows their catalog
         // translations.
         typeCB.setRenderer(new TypeStringRenderer());

         setTitle(catalog.getString("Formula"));

         try {
            sqlB = new JButton(new ImageIcon(getClass().getResource(editgif)));
            jB = new JButton(new ImageIcon(getClass().getResource(editgif)));

            sqlB.setName("SQLB");
            jB.setName("ScripB");

            sqlB.setPreferredSize(new Dimension(25, 25));
            jB.setPreferredSize(new Dimension(25, 25));

            sqlB.setBorder(null);
            jB.setBorder(null);
         }
         catch(Exception e) { ReportLog.print(e, ReportLog.ERROR); }

         // When the source cannot merge SQL, the SQL choice is disabled and script is preselected;
         // populate later sets both radios from the field being edited.
         if(!supportSQLFormula()) {
            sqlRB.setEnabled(false);
            jRB.setSelected(true);
         }

         JPanel mainP = new JPanel();
         Grid2Layout g2 = new Grid2Layout(new Insets(5, 15, 5, 15));
         mainP.setLayout(g2);

         int align = 17;
         int space = 20;
         Insets insets = new Insets(5, 5, 5, 5);
         Insets insets1 = new Insets(0, 0, 0, 0);

         nameTF.setMinimumSize(nameTF.getPreferredSize());

         mainP.add(new JLabel(catalog.getString("Formula Name") + ":"), g2.at(0, 0, 1, 1, space, insets).setWeightY(0).setWeightX(2));
         mainP.add(nameTF, g2.at(0, 1, 1, 2, align, insets).setWeightY(0).setWeightX(2));
         mainP.add(new JLabel(catalog.getString("Return Data Type") + ":"), g2.at(1, 0, 1, 1, space, insets).setWeightY(0).setWeightX(2));
         mainP.add(typeCB, g2.at(1, 1, 1, 2, align, insets).setWeightY(0).setWeightX(2));

         mainP.add(new JLabel(typestr), g2.at(2, 0, 2, 1, space, insets).setWeightY(0).setWeightX(2));
         mainP.add(sqlRB, g2.at(2, 1, 1, 1, align, insets1).setWeightY(0).setWeightX(2));
         mainP.add(jRB, g2.at(3, 1, 1, 1, align, insets1).setWeightY(0).setWeightX(2));
         mainP.add(sqlB, g2.at(2, 2, 1, 1, align, insets1).setWeightY(0).setWeightX(0));
         mainP.add(jB, g2.at(3, 2, 1, 1, align, insets1).setWeightY(0).setWeightX(0));

         JPanel buttonP = new CommandPanel(SwingConstants.VERTICAL);
         buttonP.add(okB);
         buttonP.add(cancelB);

         getContentPane().setLayout(new BorderLayout(10, 10));
         getContentPane().add(mainP, BorderLayout.CENTER);
         getContentPane().add(buttonP, BorderLayout.SOUTH);

         // Grouping the radios makes them exclusive, and cListener then switches the two editor
         // buttons to match.
         ButtonGroup bg = new ButtonGroup();
         bg.add(sqlRB);
         bg.add(jRB);

         okB.addActionListener(okListener);
         cancelB.addActionListener(cancelListener);
         sqlB.addActionListener(sqlListener);
         jB.addActionListener(scriptListener);

         sqlRB.addChangeListener(cListener);
         jRB.addChangeListener(cListener);

         // Pressing Enter in the dialog triggers OK.
         getRootPane().setDefaultButton(okB);

         typeCB.setName("ReturnType");
         nameTF.setName("FormulaName");
         sqlRB.setName("SQLRB");
         jRB.setName("JScriptRB");
         okB.setName("OK");
         cancelB.setName("Cancel");
      }

      public void populate(FormulaField fld)
      {
         // A null argument means a new formula: a blank FormulaField is used, and firstTime is set
         // so that OK opens the expression editor first.
         firstTime = (fld == null);

         if(fld == null) {
            fld = new FormulaField();
         }

         this.fld = fld;

         // An unknown data type gives -1, which leaves the combo with no selection.
         typeCB.setSelectedIndex(findTypeIndex(this.fld.getDataType()));
         nameTF.setText(this.fld.getName());
         sqlRB.setSelected(this.fld.isSQL());
         jRB.setSelected(!this.fld.isSQL());

         // if this field is already defined then retrieve script
         sqlScript = fld.isSQL() ? fld.getExpression() : "";
         // Only the buffer matching the field's type receives the expression and the other starts
         // empty; update later reads whichever buffer the selected radio names.
         jScript = !fld.isSQL() ? fld.getExpression() : "";

         setEnabled();
      }

      public void setActionListener(ActionListener actionListener) {
         this.actionListener = actionListener;
      }

      public FormulaField getFormulaField() {
         // Before OK this is the field passed to populate, or the blank one; after OK it is the
         // new object built by update.
         return fld;
      }

      private void update()
      {
         // Builds a new FormulaField rather than editing the old one, so the list keeps the old
         // object until the caller's callback swaps the new one in. The name, the SQL or script
         // type and the matching expression buffer come from the controls. The data type is set
         // only when a combo entry is selected, and visibility is carried over from the previous
         // field.
         FormulaField fld1 = fld;

         // create a new field object
         fld = new FormulaField(nameTF.getText());
         fld.setType(sqlRB.isSelected() ? "SQL" : "Script");
         fld.setExpression(sqlRB.isSelected() ? sqlScript : jScript);

         if(typeCB.getSelectedIndex() != -1) {
            fld.setDataType(types[typeCB.getSelectedIndex()]);
         }

         if(fld1 != null) {
            fld.setVisible(fld1.isVisible());
         }
      }

      private boolean isSQLExpressionValid()
      {
         // Only SQL expressions are checked; a script expression always passes here.
         if(sqlRB.isSelected()) { // expression type == SQL
            return XUtil.isSQLExpressionValid(sqlScript, this);
         }

         return true;
      }

      private boolean isValidName()
      {
         // name2 is the field's current name, so an unchanged name skips the clash check. After a
         // first OK, update has already stored the typed name, so the following OK does not check
         // that name again.
         String name1 = nameTF.getText();
         String name2 = fld.getName();

         if(!Tool.isValidName(name1, this)) {
            return false;
         }

         // A changed name clashes when a listed column equals a BaseField of that name, or when an
         // available column has it under the case rule of isNameExists.
         if(!name1.equals(name2) &&
            (colMD.exists(new BaseField(name1)) ||
               isNameExists(columns, name1, sqlRB.isSelected())))
         {
            GuiTool.showMessageDialog(this, dup_msg);
            nameTF.requestFocus();
            return false;
         }
         else {
            // remove the old name from the summary attributes
            if(!name1.equals(name2) && getBindingAttr() != null) {
               // A successful rename drops the old name from the summary: as an aggregate if it is
               // one, and otherwise from the groups of a GroupAttr or from the column and row
               // headers of a CrosstabAttr. This runs during validation, before okListener checks
               // the SQL expression.
               SummaryAttr summary = getBindingAttr().getSummaryAttr();
               Field f = summary.containsInAggregate(new BaseField(name2));

               if(f == null) {
                  if(summary instanceof GroupAttr) {
                     GroupAttr sum = (GroupAttr) summary;
                     Field fld1 = summary.containsInGroup(new BaseField(name2));

                     if(fld1 != null) {
                        sum.removeGroup(sum.findGroup(fld1));
                     }
                  }
                  else if(summary instanceof CrosstabAttr) {
                     CrosstabAttr sum = (CrosstabAttr) summary;

                     sum.removeColHeader(new BaseField(name2));
                     sum.removeRowHeader(new BaseField(name2));
                  }
               }
               else {
                  summary.removeAggregate(summary.getAggregateIndex(f));
               }
            }

            return true;
         }
      }

      private void setEnabled()
      {
         // Each editor button is usable only while its own radio is selected.
         sqlB.setEnabled(sqlRB.isSelected());
         jB.setEnabled(jRB.isSelected());
      }

      private ColumnSelection getColumns(boolean sqloly)
      {
         // Builds the columns offered to the expression editors: every available column when
         // sqloly is true, and otherwise only those with a null or empty source. These are
         // followed by each expression field in the list except the one being edited. The script
         // editor asks with true and the SQL editor with false.
         ColumnSelection sel = new ColumnSelection();

         for(int i = 0; i < columns.getAttributeCount(); i++) {
            BaseField field = (BaseField) columns.getAttribute(i);
            String s = field.getSource();

            if(sqloly || (s == null || s.length() == 0)) {
             sel.addAttribute(field);
            }
         }

         for(int i = 0; i < colMD.getSize(); i++) {
            Field field = colMD.getField(i);

            if(field.isExpression() && !field.equals(fld)) {
               sel.addAttribute(field);
            }
         }

         return sel;
      }

      private void showScriptDialog()
      {
         // The callback copies the edited script back only when the editor reports OK. Clearing
         // firstTime afterwards lets the next OK close the dialog.
         final BindingScriptDialog scriptD = new BindingScriptDialog(this, getColumns(true), false, true);

         scriptD.setScript(jScript);
         scriptD.setModal(true);
         scriptD.setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               if(scriptD.isOK()) {
                  jScript = scriptD.getScript();
               }
            }
         });
         Tool.show(scriptD);

         firstTime = false;
      }

      private void showSQLDialog()
      {
         // Works like the script editor but fills sqlScript, and it offers only the available
         // columns that have no source.
         final BindingScriptDialog scriptD = new BindingScriptDialog(this, getColumns(false), true);

         scriptD.setScript(sqlScript);
         scriptD.setModal(true);
         scriptD.setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               if(scriptD.isOK()) {
                  sqlScript = scriptD.getScript();
               }
            }
         });
         Tool.show(scriptD);

         firstTime = false;
      }

      ChangeListener cListener = new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            setEnabled();
         }
      };

      ActionListener sqlListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            showSQLDialog();
         }
      };

      ActionListener scriptListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            showScriptDialog();
         }
      };

      ActionListener okListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // The name is validated first and the SQL expression second, and update rebuilds fld
            // only when both pass. For a new formula the matching editor opens instead; for an
            // existing one, or once an editor has run, the dialog closes and the caller's listener
            // receives the event.
            if(isValidName() && isSQLExpressionValid()) {
               update();

               if(firstTime) {
                  if(fld.isSQL()) {
                     showSQLDialog();
                  }
                  else {
                     showScriptDialog();
                  }
               }
               else {
                  close();

                  if(actionListener != null) {
                     actionListener.actionPerformed(evt);
                  }
               }
            }
         }
      };

      ActionListener cancelListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            close();
         }
      };

      private void close()
      {
        dispose();
      }

      private String typestr = catalog.getString("Formula Type") + ":";
      /**
       * True from populate(null) until one of the expression editors has been shown.
       */
      private boolean firstTime = false;

      private JComboBox typeCB = new JComboBox<>(typestrs);
      private JTextField nameTF = new JTextField(20);

      private JRadioButton sqlRB = new JRadioButton(catalog.getString("SQL"));
      private JRadioButton jRB = new JRadioButton(catalog.getString("Script"));

      private JButton okB = new JButton(catalog.getString("OK"));
      private JButton sqlB;
      private JButton jB;
      private JButton cancelB = new JButton(catalog.getString("Cancel"));

      /**
       * Separate buffers for the two expression types, so switching the radio keeps both texts;
       * update uses the one whose radio is selected.
       */
      private String sqlScript;
      private String jScript;
      private FormulaField fld;

      private ActionListener actionListener;
   }

   /**
    * List model that keeps the selected fields in its own ArrayList instead of the superclass
    * storage, overriding the accessors and mutators to use that list. Each add, set and remove
    * fires the matching list event so colLT repaints. The Object overloads cast to Field, so
    * adding any other type throws ClassCastException, and a few vector-style methods throw as
    * unsupported.
    */
   public class FieldsModel extends DefaultListModel {
      public FieldsModel() {
         fields = new ArrayList();
      }

      public int getSize() {
         return fields.size();
      }

      public Object firstElement() {
         return fields.size() > 0 ? fields.get(0) : null;
      }

      public Object getElementAt(int idx) {
         return fields.get(idx);
      }

      public Object elementAt(int idx) {
         return getElementAt(idx);
      }

      public Object get(int idx) {
         return getElementAt(idx);
      }

      public Enumeration elements() {
         return new IteratorEnumeration(fields.iterator());
      }

      public void ensureCapacity(int minCapacity) {
         fields.ensureCapacity(minCapacity);
      }

      public void add(int index, Field field) {
         fields.add(index, field);
         // Notifies the list of exactly the one inserted row.
         fireIntervalAdded(this, index, index);
      }

      public void add(int index, Object field) {
         add(index, (Field) field);
      }

      public void insertElementAt(Object element, int index) {
         add(index, element);
      }

      public void add(Field field) {
         fields.add(field);
         // Appends the field and reports the new last index as the added interval.
         this.fireIntervalAdded(this, fields.size() - 1, fields.size() - 1);
      }

      public void add(Object field) {
         add((Field) field);
      }

      public void addElement(Object element) {
         add(element);
      }

      public int capacity() {
         // Reports the element count, since the backing ArrayList exposes no capacity.
         return fields.size();
      }

      public Field getField(int index) {
         return (Field) fields.get(index);
      }

      public void setField(int idx, Field field) {
         // Fires a one-row change so the renderer redraws that row in place.
         fields.set(idx, field);
         fireContentsChanged(this, idx, idx);
      }

      public Object set(int index, Object field) {
         setField(index, (Field) field);
         return field;
      }

      public void setElementAt(Object obj, int index) {
         setField(index, (Field) obj);
      }

      public void removeElementAt(int index) {
         remove(index);
      }

      public boolean removeElement(Object obj) {
         int idx = indexOf(obj);

         if(idx >= 0) {
            remove(idx);
            return true;
         }

         return false;
      }

      public Object remove(int index) {
         Object rc = fields.remove(index);
         fireIntervalRemoved(this, index, index);
         return rc;
      }

      public void removeRange(int fromindex, int toindex) {
         // Both bounds are inclusive, and rows go from the top index down so the lower indexes
         // stay valid: (1, 3) removes rows 3, 2 and 1, with one event each.
         for(int i = toindex; i >= fromindex; i--) {
            remove(i);
         }
      }

      public void removeAll() {
         // The last index is taken before clearing, so one event covers every removed row, 0 to 3
         // for four fields; an empty model fires nothing.
         int size = fields.size() - 1;
         fields.clear();

         if(size >= 0) {
            fireIntervalRemoved(this, 0, size);
         }
      }

      public void removeAllElements() {
         removeAll();
      }

      public void clear() {
         removeAll();
      }

      public boolean exists(Field field) {
         // Membership uses Field.equals, so a different object that equals a listed field counts
         // as present.
         return fields.contains(field);
      }

      public boolean contains(Object elem) {
         return fields.contains(elem);
      }

      public void copyInto(Object[] anArray) {
         fields.toArray(anArray);
      }

      public boolean isEmpty() {
         return fields.size() == 0;
      }

      public int indexOf(Object elem) {
         return fields.indexOf(elem);
      }

      public int indexOf(Object elem, int index) {
         throw new RuntimeException("Unsupported method: indexOf");
      }

      public Object lastElement() {
         return fields.size() > 0 ? fields.get(fields.size() - 1) : null;
      }

      public int lastIndexOf(Object elem) {
         return fields.lastIndexOf(elem);
      }

      public int lastIndexOf(Object elem, int index) {
         throw new RuntimeException("Unsupported method: lastIndexOf");
      }

      public void setSize(int newSize) {
         throw new RuntimeException("Unsupported method: setSize");
      }

      public int size() {
         return getSize();
      }

      public Object[] toArray() {
         return fields.toArray();
      }

      public void trimToSize() {
         throw new RuntimeException("Unsupported method: trimToSize");
      }

      ArrayList fields = new ArrayList();
   }

   /**
    * This class is the wrapper class of the DropTree class.
    */
   public class TreePane extends JPanel {
      TreePane() {
         // Tree of available columns whose compare ignores case; the TreePane constructor assigns
         // it to the shared ctree field.
         ctree = new DropTree() {
            protected int compare(String p1, String p2) {
               return p1.compareToIgnoreCase(p2);
            }

            public void drop(DropTargetDropEvent dtde) {
               // A list field dragged back onto the tree is refused while the remove button is
               // disabled, so drag-and-drop follows the same isRemovable rule as the button. A
               // transfer that cannot be read leaves objs null and goes to the default drop
               // handling.
               Transferable tr = dtde.getTransferable();
               Object objs = null;

               try {
                  objs = tr.getTransferData(FieldList.FieldTransferable.fieldFlavor);
               }
               catch(Exception e) {
               }

               // can't bring back columns if 'remove column' button is disabled
               if(objs instanceof Field && !rmColB.isEnabled()) {
                  dtde.rejectDrop();
                  return;
               }
               else {
                  super.drop(dtde);
               }
            }
         };
         // The drop listener is the remove action, which works on the list's current selection
         // rather than on the transferred data.
         ctree.addDropListener(rmColListener);
         ctree.setSeparator('\uFFFE');
         ctree.setMultiSelect(true);
         ctree.setName("Selection Columns");

         setLayout(new BorderLayout(0, 2));

         JScrollPane scrollPane = new JScrollPane(ctree);
         scrollPane.setPreferredSize(new Dimension(160, 200));
         add(scrollPane, BorderLayout.CENTER);

         // update enablement
         ctree.addTreeSelectionListener(selListener);
      }
   }

   /**
    * This class is the wrapper class of the action buttons panel.
    */
   public class ActionPane extends JPanel {
      ActionPane() {
         try {
            rmColB = new JButton(new ImageIcon(getClass().getResource(srmgif)));
            addColB = new JButton(new ImageIcon(getClass().getResource(saddgif)));
            rmAllColB = new JButton(new ImageIcon(getClass().getResource(srmAllgif)));
            addAllColB = new JButton(new ImageIcon(getClass().getResource(saddAllgif)));

            rmColB.setName("RemoveColumnB");
            addColB.setName("AddColumnB");
            rmAllColB.setName("RemoveAllColumnB");
            addAllColB.setName("AddAllColumnB");

            rmColB.setToolTipText(catalog.getString("Remove selected columns"));
            addColB.setToolTipText(catalog.getString("Add selected columns"));
            rmAllColB.setToolTipText(catalog.getString("Remove all colums"));
            addAllColB.setToolTipText(catalog.getString("Add all columns"));

            rmColB.setPreferredSize(new Dimension(25, 25));
            addColB.setPreferredSize(new Dimension(25, 25));
            addAllColB.setPreferredSize(new Dimension(25, 25));
            rmAllColB.setPreferredSize(new Dimension(25, 25));

            addAllColB.setBorder(null);
            rmAllColB.setBorder(null);
            rmColB.setBorder(null);
            addColB.setBorder(null);
         } catch (Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

	      setLayout(new VFlowLayout(8, 15, 20));
         add(addColB);
         add(addAllColB);
         add(rmAllColB);
         add(rmColB);

         addColB.addActionListener(addColListener);
         rmColB.addActionListener(rmColListener);
         rmAllColB.addActionListener(removeAllListener);
	      addAllColB.addActionListener(addAllListener);
      }

      void setEnabled() {
         // The remove button needs a selected row that isRemovable allows; with no selection,
         // isRemovable is asked with hasColumn false and answers false without touching the list.
         // The add button needs a selected tree node.
         int idx = colLT.getSelectedIndex();
         boolean columnSelected = (colMD.getSize() > 0 && idx >= 0);
         boolean allowRemoval = isRemovable(columnSelected, idx);

         rmColB.setEnabled(columnSelected && allowRemoval);
         addColB.setEnabled(ctree.getSelectedNode() != null);
      }
   }

   /**
    * This class is the wrapper class of the selected columns pane.
    */
   public class ColumnPane extends JPanel {
      ColumnPane() {
         // Puts the two checkboxes under the list, and installs a renderer that marks group,
         // summary, hidden and field-element rows.
         valuelbl.setForeground(Color.gray);
         desclbl.setForeground(Color.gray);
         colLT.setName("Selected Columns");
         setLayout(new BorderLayout(0, 2));

         JScrollPane scrollPane = new JScrollPane(colLT);
         scrollPane.setPreferredSize(new Dimension(160, 200));
         add(scrollPane, BorderLayout.CENTER);
         JPanel pane = new JPanel();
         pane.setLayout(new BorderLayout());
         pane.add(allRowsCB, BorderLayout.NORTH);
         pane.add(retriveDistinctRowsCB, BorderLayout.SOUTH);

         add(pane, BorderLayout.SOUTH);

         colLT.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(
                JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus)
            {
                JLabel lbl = (JLabel) super.getListCellRendererComponent(
                   list, value, index, isSelected, cellHasFocus);

              Field f = (Field) value;
              // Group fields ignore their stored order, so they always render with the plain icon.
              int order = isGroupField(f) ? OrderInfo.SORT_NONE : f.getOrder();
              lbl.setToolTipText(null);

              // Group fields get colors[0] and summary fields colors[1] as background, each with a
              // tooltip, and other rows get white. This happens only when the row is not selected,
              // so the selection highlight wins.
              if(!isSelected) {
                 if(isGroupField(f)) {
                    lbl.setBackground(colors[0]);
                    lbl.setToolTipText(catalog.getString("Group field"));
                 }
                 else if(isSummaryField(f)) {
                    lbl.setBackground(colors[1]);
                    lbl.setToolTipText(catalog.getString("Summary field"));
                 }
                 else {
                    lbl.setBackground(Color.white);
                 }
              }

              lbl.setText(f == null ? "": f.toView());

              // Formula fields and plain columns have separate icon sets, each with a plain, an
              // ascending and a descending icon chosen by the order.
              if(value instanceof FormulaField) {
                 switch(order) {
                 case OrderInfo.SORT_ASC:
                    lbl.setIcon(scriptAscIcon);
                    break;
                 case OrderInfo.SORT_DESC:
                    lbl.setIcon(scriptDescIcon);
                    break;
                 default:
                    lbl.setIcon(scriptIcon);
                    break;
                 }
              }
              else {
                 switch(order) {
                 case OrderInfo.SORT_ASC:
                    lbl.setIcon(colAscIcon);
                    break;
                 case OrderInfo.SORT_DESC:
                    lbl.setIcon(colDescIcon);
                    break;
                 default:
                    lbl.setIcon(columnIcon);
                    break;
                 }
              }

              Font font = lbl.getFont();
              // A row renders as hidden (italic and disabled) when its field is invisible or, for
              // a field-element binding, when its index is above 1. With three visible columns
              // bound to a field element, row 2 is greyed out.
              boolean hidden =
                 !(((Field) value).isVisible() &&
                   (!isBindToFieldElement() || index <= 1));   //field bind

              lbl.setFont(font.deriveFont(hidden ? Font.ITALIC : Font.PLAIN));
              lbl.setEnabled(!hidden);

              // In a field-element binding, rows 0 and 1 get a trailing "Value" or "Label" tag.
              // The shared tag label takes this row's colours and font and is wrapped with the row
              // label in a new panel.
              if(isBindToFieldElement() && (index < 2 && index > -1)) {
                 JPanel panel = new JPanel();
                 panel.setBackground(lbl.getBackground());
                 panel.setLayout(new BorderLayout(2, 0));
                 panel.add(lbl, BorderLayout.CENTER);

                 JLabel valOrlab = (index == 0) ? valuelbl : desclbl;
                 valOrlab.setBackground(lbl.getBackground());
                 valOrlab.setForeground(lbl.getForeground());
                 valOrlab.setFont(lbl.getFont());
                 panel.add(valOrlab, BorderLayout.EAST);

                 return panel;
              }

              return lbl;
            }
         });

         // populateColumnList later removes and re-adds this listener around each reload.
         colLT.addListSelectionListener(colListener);
      }

      /**
       * These single label instances are reused for every painted row, and each paint resets their
       * background, foreground and font.
       */
      JLabel valuelbl = new JLabel(catalog.getString("Value") + " ",JLabel.RIGHT);
      JLabel desclbl = new JLabel(catalog.getString("Label") + " ",JLabel.RIGHT);
   }

  /**
   * This class is the base class of the command pane.
   */
   public abstract class AbstractCommandPane extends JPanel {
      /**
       * Lets createCommandPane return a different button bar; the pane's setEnabled calls the
       * subclass's setEnabled.
       */
      protected AbstractCommandPane() {
         super();
      }

      protected abstract void setEnabled();
   }

   /**
    * Create the command pane.
    */
   protected AbstractCommandPane createCommandPane() {
      // Called from initLayout during the constructor, so an override in a subclass runs before
      // that subclass's own field initializers and must not depend on them.
      return new CommandPane();
   }

   /**
    * This class is used to create the command pane.
    */
   class CommandPane extends AbstractCommandPane {
      /**
       * Each button is wired to one of the list actions declared in the pane.
       */
      CommandPane() {
         super();

         try {
            moveupB = new JButton(new ImageIcon(getClass().getResource(supgif)));
            movedownB = new JButton(new ImageIcon(getClass().getResource(sdngif)));
            editB = new JButton(new ImageIcon(getClass().getResource(editgif)));
            formulaB = new JButton(new ImageIcon(getClass().getResource(formulagif)));
            sortB = new JButton(new ImageIcon(getClass().getResource(sortgif)));
            hiddenB = new JButton(new ImageIcon(getClass().getResource(hiddengif)));

            moveupB.setName("MoveUpB");
            movedownB.setName("MoveDownB");
            editB.setName("EditB");
            formulaB.setName("FormulaB");
            hiddenB.setName("HiddenB");
            sortB.setName("SortB");

            moveupB.setToolTipText(catalog.getString("Move up"));
            movedownB.setToolTipText(catalog.getString("Move down"));
            editB.setToolTipText(catalog.getString("Edit formula"));
            formulaB.setToolTipText(catalog.getString("Create formula"));
            hiddenB.setToolTipText(
               catalog.getString("Hide/show column"));
            sortB.setToolTipText(catalog.getString("Sort column"));

            moveupB.setPreferredSize(new Dimension(24, 24));
            movedownB.setPreferredSize(new Dimension(24, 24));
            editB.setPreferredSize(new Dimension(24, 24));
            formulaB.setPreferredSize(new Dimension(24, 24));
            hiddenB.setPreferredSize(new Dimension(24, 24));
            sortB.setPreferredSize(new Dimension(24, 24));

            moveupB.setBorder(null);
            movedownB.setBorder(null);
            editB.setBorder(null);
            formulaB.setBorder(null);
            sortB.setBorder(null);
            hiddenB.setBorder(null);
         }
         catch(Exception e) { ReportLog.print(e, ReportLog.ERROR); }

         setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
         add(moveupB);
         add(movedownB);
         add(editB);
         add(formulaB);
         add(sortB);
         add(hiddenB);

         moveupB.addActionListener(moveUpListener);
         movedownB.addActionListener(moveDownListener);
         editB.addActionListener(editListener);
         formulaB.addActionListener(newListener);
         sortB.addActionListener(sortListener);
         hiddenB.addActionListener(visibleListener);
      }

      /**
       * Update enabled state of components.
       */
      protected void setEnabled() {
         // The group and visibility checks read the lowest selected row, while the move buttons
         // also check the ends of the selection: rows {0, 2} of three disable both move buttons,
         // since the first is at the top and the last at the bottom. Hide is always off for
         // field-element bindings, and edit needs exactly one selected FormulaField.
         int[] ridxs = colLT.getSelectedIndices();
         boolean hasColumn = ridxs.length > 0 && colMD.getSize() > 0;
         int idx = colLT.getSelectedIndex();
         boolean allowUp = isMoveUpAble(hasColumn, idx);
         boolean allowDown = isMoveDownAble(hasColumn, idx);
         boolean allowHide = isVisibilityChangable(hasColumn, idx);
         boolean allowSort = isSortable(hasColumn, idx);

         movedownB.setEnabled(hasColumn && allowDown &&
            ridxs[ridxs.length - 1] < colMD.getSize() - 1);
         moveupB.setEnabled(hasColumn && allowUp && ridxs[0] > 0);
         hiddenB.setEnabled(!isBindToFieldElement() && hasColumn && allowHide);
         sortB.setEnabled(hasColumn && allowSort);
         editB.setEnabled(ridxs.length == 1 && idx >= 0 &&
            (colMD.getField(idx) instanceof FormulaField));
      }

      private JButton moveupB;
      private JButton movedownB;
      private JButton editB;
      private JButton formulaB;
      private JButton hiddenB;
      private JButton sortB;
   }

   /**
    * Shows each type combo entry as the catalog translation of its label.
    */
   class TypeStringRenderer extends DefaultListCellRenderer {
      public Component getListCellRendererComponent(
         JList list, Object value,int index,
         boolean isSelected, boolean cellHasFocus)
      {
         JLabel lab = (JLabel) super.getListCellRendererComponent(
            list, value, index, isSelected, cellHasFocus);

         if(value != null) {
            lab.setText(Catalog.getCatalog().getString(value.toString()));
            lab.setOpaque(true);
         }

         return lab;
      }
   }

   /**
    * Header above the tree: a label plus expand-all and collapse-all buttons that act on ctree.
    */
   protected class TreeExpandPnl extends JPanel {
      /**
       * Constructor.
       */
      public TreeExpandPnl() {
         expandAllB = Common2D.createToolButton(this,
            "/fendato/uql/builder/images/expand.gif");
         collapseAllB = Common2D.createToolButton(this,
            "/fendato/uql/builder/images/collapse.gif");
         expandAllB.setToolTipText(catalog.getString("Expand the tree"));
         collapseAllB.setToolTipText(
            catalog.getString("Collapse the tree"));
         expandAllB.setPreferredSize(new Dimension(24, 24));
         collapseAllB.setPreferredSize(new Dimension(24, 24));
         expandAllB.setBorder(null);
         collapseAllB.setBorder(null);
         pnl.add(expandAllB);
         pnl.add(collapseAllB);

         expandAllB.addActionListener(expandListener);
         collapseAllB.addActionListener(collapseListener);
         setLayout(new BorderLayout(0, 2));
         add(lab, BorderLayout.WEST);
         add(pnl, BorderLayout.EAST);
      }

      ActionListener expandListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            ctree.expandAll();
         }
      };

      ActionListener collapseListener = new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            ctree.collapse(ctree, ctree.getRoot());
         }
      };

      private JButton expandAllB, collapseAllB;
      private JPanel pnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 1));
      private JLabel lab = new JLabel(catalog.getString("Available Columns") +
                                      ":");
   }

   /**
    * The ordered selected fields. The list displays this model, every action edits it directly,
    * and only update copies it into the binding.
    */
   protected FieldsModel colMD = new FieldsModel();
   /**
    * Source names whose "Include All Rows" flag is on, keyed by source rather than by column.
    */
   protected Set allRows = new HashSet();
   /**
    * Assigned by the TreePane constructor, so it stays null until treePnl below is initialized.
    */
   protected DropTree ctree;
   /**
    * Declared after colMD because its initializer passes colMD. Fields dropped onto the list go
    * through addColumns, with the same insert point and duplicate rules as the add button, and
    * remove ignores indexes outside the model.
    */
   protected JList colLT = new FieldList(colMD) {
      public boolean addNodes(List fields) {
         Node[] arr = (Node[]) fields.toArray(new Node[fields.size()]);
         addColumns(arr);
         return true;
      }

      public void remove(int idx) {
         if(idx >= 0 && idx < colMD.size()) {
            colMD.remove(idx);
         }
      }
   };
   /**
    * Initialized in declaration order: the tree pane creates ctree before the action pane builds
    * its buttons, and the listeners both panes register are declared earlier, so they are already
    * set.
    */
   protected TreePane treePnl = new TreePane();
   protected ActionPane actionPnl = new ActionPane();
   protected AbstractCommandPane commandPnl;
   /**
    * Stays null until the constructor, which first creates the checkboxes this pane embeds.
    */
   protected ColumnPane columnPnl = null;
   private JButton addColB;
   private JButton rmColB;
   private JButton addAllColB;
   private JButton rmAllColB;
   private JCheckBox allRowsCB = null;
   private JCheckBox retriveDistinctRowsCB = null;

   /**
    * Backgrounds for unselected rows: the first for group fields, the second for summary fields.
    */
   final static Color[] colors = {new Color(220, 220, 255),
                                  new Color(201, 223, 170)};
   /**
    * Display labels, parallel to types by index; for example "DateTime" is stored as
    * "timeInstant".
    */
   final static String[] typestrs = {
      "String",
      "Boolean",
      "Float",
      "Double",
      "Char",
      "Byte",
      "Short",
      "Integer",
      "Long",
      "DateTime",
      "Date",
      "Time"
   };

   final static String[] types = {
      "string",
      "boolean",
      "float",
      "double",
      "char",
      "byte",
      "short",
      "integer",
      "long",
      "timeInstant",
      "date",
      "time"
   };

   /**
    * Read from the catalog in the constructor: dup_msg is shown on a formula name clash, and
    * invisible_msg when update finds every column hidden.
    */
   final String null_msg;
   final String invisible_msg;
   final String dup_msg;

   // image resource paths
   static String srmgif = "/fendato/report/design/images/leftarrow.gif";
   static String saddgif = "/fendato/report/design/images/rightarrow.gif";
   static String saddAllgif = "/fendato/report/design/images/rightallarrow.gif";
   static String srmAllgif = "/fendato/report/design/images/leftallarrow.gif";

   static String supgif = "/fendato/report/design/images/small_uparrow.gif";
   static String sdngif = "/fendato/report/design/images/small_downarrow.gif";

   static String formulagif = "/fendato/report/design/images/formulaField.gif";
   static String editgif = "/fendato/report/design/images/edit.gif";
   static String hiddengif = "/fendato/report/design/images/hidden.gif";
   static String sortgif = "/fendato/report/design/images/sort.gif";

   /**
    * Loaded once when the class initializes; the leading slash makes each path absolute on the
    * class path.
    */
   static ImageIcon scriptIcon = new ImageIcon(ColumnPane.class.getResource("/fendato/report/design/images/script_col.gif"));
   static ImageIcon columnIcon = new ImageIcon(ColumnPane.class.getResource("/fendato/report/design/images/column.gif"));
   static ImageIcon colAscIcon = new ImageIcon(ColumnPane.class.getResource("/fendato/report/design/images/col_asc.gif"));
   static ImageIcon colDescIcon = new ImageIcon(ColumnPane.class.getResource("/fendato/report/design/images/col_desc.gif"));

   static ImageIcon scriptAscIcon =
      new ImageIcon(ColumnPane.class.getResource("/fendato/report/design/images/script_asc.gif"));
   static ImageIcon scriptDescIcon =
      new ImageIcon(ColumnPane.class.getResource("/fendato/report/design/images/script_desc.gif"));
}
