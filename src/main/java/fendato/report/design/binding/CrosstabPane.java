/*
 * Builds and drives the crosstab binding editor: a tree of available columns, lists of row
 * headers, column headers and summary aggregates, and sort, top-N, option and formula editors for
 * whichever entry is selected. populate loads a CrosstabAttr, converting a GroupAttr first, into
 * three DefaultListModels and three maps keyed by Field (sorts, topns, sups). update builds a
 * fresh CrosstabAttr from those models and maps and hands it back to the binding attribute. The
 * selection listeners on the three lists first commit the pending edits of the entry recorded in
 * lastName or lastSum, and only then load the next entry into the editors. List-data listeners
 * keep the maps and the top-N summary-column indices in step when entries are removed, and
 * setEnabled refreshes every button and editor after each change.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.design.DesignFilterContext;
import fendato.report.design.FormulaPane;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.CrosstabOption;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.binding.TopNInfo;
import fendato.uql.schema.XTypeNode;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.widget.Grid2Layout;
import fendato.widget.STree;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * Crosstab editor pane whose state lives in rowsMD, colsMD and sumMD plus the sorts, topns and
 * sups maps. The editors show only one entry at a time: the header Field in lastName or the
 * summary index in lastSum.
 */
public class CrosstabPane extends FilterPane {
   /**
    * Field initializers have already built the list models, the lists, the option sub-panes and
    * formulaPnl by this point, so initLayout can wire them into the panels.
    */
   protected CrosstabPane() {
      initLayout();
      // All three lists get the same renderer, which shows each Field through toView instead of
      // its toString.
      sumLT.setCellRenderer( new LListCellRenderer() );
      rowHeaderLT.setCellRenderer( new LListCellRenderer() );
      colHeaderLT.setCellRenderer( new LListCellRenderer() );
   }

   /** Return the name of the pane. */
   public String getName() {
      return catalog.getString( "Crosstab" );
   }

   protected String getSummaryLabel() {
      return catalog.getString( "Summary" );
   }

   protected void initLayout() {
      // optPnl must exist before createAttrPane runs, because AttrPane's constructor puts optPnl
      // into one of its tabs.
      optPnl = createOptionPane();
      attrPnl = createAttrPane();
      rowPnl = createRowGroupDefPane();
      colPnl = createColGroupDefPane();
      sumPnl = createSummaryDefPane();
      // The tree spans two grid rows and takes the largest weights. The attribute and row header
      // panes share the second grid row, and the column header and summary panes share the third.
      Grid2Layout gL = new Grid2Layout(new Insets( 2, 2, 2, 2 ));
      setLayout( gL );
      add( new TreePane(), gL.at(0,0,2, 1).setWeightY( 2 ).setWeightX( 5 ));
      add( attrPnl, gL.at(0, 1, 1, 1).setWeightY(1).setWeightX(1));
      add( rowPnl, gL.at(1, 1, 1, 1).setWeightY(1).setWeightX(1));
      add( colPnl, gL.at(0, 2, 1, 1).setWeightY(1).setWeightX(1));
      add( sumPnl, gL.at(1, 2, 1, 1).setWeightY(1).setWeightX(1));
      // Each list gets a NoDragListUI in place of its default list UI.
      sumLT.setUI( new FieldList.NoDragListUI() );
      rowHeaderLT.setUI( new FieldList.NoDragListUI() );
      colHeaderLT.setUI( new FieldList.NoDragListUI() );
   }

   /**
    * Factory methods for the sub-panels, so a subclass can supply its own versions. initLayout
    * stores whatever they return in attrPnl, rowPnl, colPnl, sumPnl and optPnl.
    */
   protected AbstractAttrPane createAttrPane() {
      return new AttrPane();
   }

   protected AbstractRowGroupDefPane createRowGroupDefPane() {
      return new RowGroupDefPane();
   }

   protected AbstractColGroupDefPane createColGroupDefPane() {
      return new ColGroupDefPane();
   }

   protected AbstractSummaryDefPane createSummaryDefPane() {
      return new SummaryDefPane();
   }

   protected OptionEditor createOptionPane() {
      return new OptionPane();
   }

   /** Populate the pane to its value. */
   public void populate() {
      clearAll();

      SummaryAttr sattr = getBindingAttr().getSummaryAttr();

      // A plain group attribute is turned into a crosstab attribute. Any other kind, and also null
      // (which fails both instanceof tests), raises a RuntimeException.
      if(sattr instanceof GroupAttr) {
         sattr = ((GroupAttr) sattr).createCrosstabAttr();
      }
      else if(!(sattr instanceof CrosstabAttr)) {
         throw new RuntimeException("Unsupported summary attr found: " + 
						  sattr);
      }

      // change from group to cross tab
      gattr = (CrosstabAttr) sattr;

      SourceAttr attr = getBindingAttr().getSourceAttr();
      ColumnSelectionAttr vattr = getBindingAttr().getColumnSelectionAttr();
      // The tree and the three lists are filled before the grand-total and aggregate top-N
      // checkboxes are set. setEnabled runs last so the buttons reflect the loaded selection
      // state.
      initTree(attr, vattr);
      populateRows();
      populateColumns();
      populateAggregates();

      rowoptPnl.setSuppressGrandTotal(gattr.isSuppressRowGrandTotal());
      rowoptPnl.setSuppressSubTotal(gattr.isSuppressRowSubtotal());
      coloptPnl.setSuppressGrandTotal(gattr.isSuppressColumnGrandTotal());
      coloptPnl.setSuppressSubTotal(gattr.isSuppressColumnSubtotal());
      aggtopnPnl.setAggregateTopN(gattr.isAggregateTopN());

      // formulaPnl only receives a column-selection table when the binding has one.
      if(vattr != null) {
         formulaPnl.setTable(vattr);
      }

      setEnabled();
   }

   /**
    * The remove listeners are detached while the models are emptied, so their intervalRemoved
    * handlers do not reselect rows or prune the maps during the reset. They are attached again
    * once everything is empty.
    */
   protected void clearAll() {
      rowsMD.removeListDataListener( postRowRemoveListener );
      colsMD.removeListDataListener( postColumnRemoveListener );
      sumMD.removeListDataListener( postSummaryRemoveListener );
      rowsMD.removeAllElements();
      colsMD.removeAllElements();
      sumMD.removeAllElements();
      sorts.clear();
      topns.clear();
      sups.clear();
      lastName = null;
      // -1 and null mean that no summary and no header is being edited, so the next selection has
      // nothing pending to commit.
      lastSum = -1;
      rowsMD.addListDataListener( postRowRemoveListener );
      colsMD.addListDataListener( postColumnRemoveListener );
      sumMD.addListDataListener( postSummaryRemoveListener );
   }

   protected void initTree(SourceAttr attr, ColumnSelectionAttr vattr) {
      // The selection listener is detached while the tree model is replaced, so building the tree
      // does not fire setEnabled on half-initialized state.
      ctree.removeTreeSelectionListener( selListener );
      ctree.removeAll();
      ctree.enableDnD();
      STree.Node root = createTreeNode(ctree, attr, vattr);
      ctree.setModel( new DefaultTreeModel(root) );

      // A root with a single child is fully expanded. Otherwise the tree is expanded with
      // expand(2).
      if(ctree.getRoot().getChildCount() == 1) {
         ctree.expandAll();
      }
      else {
         ctree.expand(2);
      }

      ctree.addTreeSelectionListener( selListener );
   }

   protected CrosstabAttr getCrosstabAttr() {
      return gattr;
   }

   /**
    * For each row header, a missing order defaults to ascending and a missing top-N defaults to a
    * blank TopNInfo. This gives every header an entry in sorts and topns, which update later reads
    * back without null checks.
    */
   protected void populateRows() {
      CrosstabAttr attr = getCrosstabAttr();
      Field[] headers = attr.getRowHeaders();

      for(int i = 0; i < headers.length; i++) {
         Field field = headers[i];
         OrderInfo order = attr.getHeaderOrder(field);
         TopNInfo topn = attr.getTopN(field);

         if(order == null) {
            order = new OrderInfo(OrderInfo.SORT_ASC);
         }

         if(topn == null) {
            topn = new TopNInfo();
         }

         sorts.put(field, order);
         topns.put(field, topn);

         // The list model receives the header's inner fields, getField(0) through
         // getField(getFieldCount() - 1). The maps are keyed by the header Field itself.
         for(int j = 0; j < field.getFieldCount(); j++) {
            rowsMD.addElement(field.getField(j));
         }

         populateOptions(field);
      }
   }

   /**
    * Records the attribute's current suppress-group-total flag for the field, so the Option tab
    * can show it once the header is selected.
    */
   protected void populateOptions(Field field) {
      getCrosstabAttr();
      sups.put(field, new Boolean(gattr.isSuppressGroupTotal(field)));
   }

   /**
    * Mirrors populateRows for column headers: the same defaults for order and top-N, and the same
    * expansion of inner fields into colsMD.
    */
   protected void populateColumns() {
      CrosstabAttr attr = getCrosstabAttr();
      Field[] headers = attr.getColHeaders();

      for(int i = 0; i < headers.length; i++) {
         Field field = headers[i];
         OrderInfo order = attr.getHeaderOrder(field);
         TopNInfo topn = attr.getTopN(field);

         if(order == null) {
            order = new OrderInfo(OrderInfo.SORT_ASC);
         }

         if(topn == null) {
            topn = new TopNInfo();
         }

         sorts.put(field, order);
         topns.put(field, topn);

         for(int j = 0; j < field.getFieldCount(); j++) {
            colsMD.addElement(field.getField(j));
         }

         populateOptions(field);
      }
   }

   /**
    * Aggregates go into sumMD in the attribute's order. That order matters, because TopNInfo
    * refers to summaries by their index in this list.
    */
   protected void populateAggregates() {
      CrosstabAttr attr = getCrosstabAttr();
      AggregateField[] fields = attr.getAggregates();

      for(int i = 0; i < fields.length; i++) {
         sumMD.addElement(fields[i]);
      }
   }

   /**
    * A field with no entry in sups is written as suppressing its group total, which matches the
    * default set when a header is added.
    */
   protected void updateOptions(CrosstabAttr attr, Field field) {
      Boolean v = (Boolean) sups.get(field);
      attr.setSuppressGroupTotal(field, v == null ? true : v.booleanValue());

      // gather crosstab binding option if not available already
      if(!(getBindingAttr().getBindingOption() instanceof CrosstabOption)) {
         getBindingAttr().setBindingOption(new CrosstabOption());
      }
   }

   /**
    * Pending edits in the editors are committed first. If the top-N or formula editor fails to
    * verify, update returns false and the binding attribute is left unchanged.
    */
   protected boolean update(boolean showError) {
      if(!updateHeader(lastName)) {
         return false;
      }

      if(!updateFormula(lastSum)) {
         return false;
      }

      // A fresh attribute is built rather than editing gattr, so headers or aggregates removed in
      // the UI do not survive. The order of the lists becomes the order of the headers and
      // aggregates in the attribute.
      CrosstabAttr attr = new CrosstabAttr();
      updateAggregateAndGrandOptions(attr);

      for(int i = 0; i < rowsMD.size(); i++) {
         Field field = (Field) rowsMD.elementAt(i);
         OrderInfo order = (OrderInfo) sorts.get(field);
         TopNInfo topn = (TopNInfo) topns.get(field);
         attr.addRowHeader(field);
         attr.setHeaderOrder(field, order);
         attr.setTopN(field, topn);
         updateOptions(attr, field);
      }

      for(int i = 0; i < colsMD.size(); i++) {
         Field field = (Field) colsMD.elementAt(i);
         OrderInfo order = (OrderInfo) sorts.get(field);
         TopNInfo topn = (TopNInfo) topns.get(field);
         attr.addColHeader(field);
         attr.setHeaderOrder(field, order);
         attr.setTopN(field, topn);
         updateOptions(attr, field);
      }

      // The boolean returned by setSummaryAttr becomes the result of update.
      return getBindingAttr().setSummaryAttr(attr, true);
   }

   protected void updateAggregateAndGrandOptions(CrosstabAttr attr) {
      for(int i = 0; i < sumMD.size(); i++) {
         attr.addAggregate((AggregateField) sumMD.elementAt(i));
      }

      // The subtotal flags come from the option sub-panes, whose isSuppressSubTotal always returns
      // true, so subtotals are written as suppressed in both directions.
      attr.setSuppressRowGrandTotal(rowoptPnl.isSuppressGrandTotal());
      attr.setSuppressColumnGrandTotal(coloptPnl.isSuppressGrandTotal());
      attr.setSuppressRowSubtotal(rowoptPnl.isSuppressSubTotal());
      attr.setSuppressColumnSubtotal(coloptPnl.isSuppressSubTotal());
      attr.setAggregateTopN(aggtopnPnl.isAggregateTopN());
   }

   /**
    * Refreshes the enabled state of the row, column, summary and attribute panels, in that order.
    * It is called after nearly every change to the lists or to the tree selection.
    */
   protected void setEnabled() {
       rowPnl.setEnabled();
       colPnl.setEnabled();
       sumPnl.setEnabled();
       attrPnl.setEnabled();
   }

   /** Verify the panel state. */
   public boolean verify(boolean root) {
      // The formula editor is checked first, then the top-N editor. The first one that fails makes
      // verify return false.
      if(!formulaPnl.verify()) {
         return false;
      }

      if(!topnPnl.verify()) {
         return false;
      }

      return true;
   }

   /**
    * The sort pane needs the same filter context as the pane itself.
    */
   public void setContext(DesignFilterContext ctx) {
      super.setContext(ctx);
      sortPnl.setContext(ctx);
   }

   /**
    * Loads the sort, top-N and option editors from the maps for the selected header. A header with
    * no map entry gets a default OrderInfo and a blank TopNInfo, so the editors always receive
    * non-null values.
    */
   protected void populateHeader(Field column) {
      if(column == null) {
         return;
      }

      OrderInfo order = (OrderInfo) sorts.get(column);
      TopNInfo topn = (TopNInfo) topns.get(column);

      if(order == null) {
         order = new OrderInfo();
      }

      if(topn == null) {
         topn = new TopNInfo();
      }

      sortPnl.populate(order, columns, column, getSourceAttr());
      topnPnl.populate(topn);
      optPnl.populate(column);
   }

   /**
    * Writes the editors back into the maps for the header in lastName. It returns false, storing
    * nothing, when the top-N editor does not verify, and callers use that result to keep the old
    * selection. A null column means nothing is pending.
    */
   protected boolean updateHeader(Field column) {
      if(column == null) {
         return true;
      }

      if(!topnPnl.verify()) {
         return false;
      }

      optPnl.update(column);
      sorts.put(column, sortPnl.getOrderInfo());
      topns.put(column, topnPnl.getTopNInfo());

      return true;
   }

   /**
    * An index outside the summary list, including the -1 used for "none selected", counts as
    * nothing to commit and returns true.
    */
   protected boolean updateFormula(int index) {
      if(index < 0 || index >= sumMD.size()) {
         return true;
      }

      if(!formulaPnl.verify()) {
         return false;
      }

      // The formula text is stored straight into the AggregateField held by the model, so no
      // separate map is needed for summaries.
      String formula = formulaPnl.getFormula();
      ((AggregateField) sumMD.getElementAt(
         index)).setFormula(formula);

      return true;
   }

   /**
    * A field is rejected when a row header already contains it, or when it is used by two or more
    * summaries. For example, a field aggregated in summaries 0 and 2 cannot become a row header,
    * but a field used by one summary can.
    */
   private boolean addRowField(Field field) {
      if(isFieldUsedInRowHeader(field)) {
         GuiTool.showMessageDialog(CrosstabPane.this,row_msg);
         return false;
      }

      if(isFieldUsedInSummary2(field)) {
         GuiTool.showMessageDialog(CrosstabPane.this,summary_msg);
         return false;
      }

      // New headers default to suppressing their group total, ascending order and a blank TopNInfo.
      rowsMD.addElement(field);
      sups.put(field, new Boolean(true));
      sorts.put(field, new OrderInfo(OrderInfo.SORT_ASC));
      topns.put(field, new TopNInfo());
      return true;
   }

   /**
    * Column counterpart of addRowField(Field): it checks the column headers for duplicates and
    * applies the same summary-usage rule and defaults.
    */
   protected boolean addColField(Field field) {
      if(isFieldUsedInColHeader(field)) {
         GuiTool.showMessageDialog(CrosstabPane.this,col_msg);
         return false;
      }

      if(isFieldUsedInSummary2(field)) {
         GuiTool.showMessageDialog(CrosstabPane.this,summary_msg);
         return false;
      }

      colsMD.addElement(field);
      sups.put(field, new Boolean(true));
      sorts.put(field, new OrderInfo(OrderInfo.SORT_ASC));
      topns.put(field, new TopNInfo());
      return true;
   }

   /**
    * Drops the per-field sort, top-N and suppress entries. The list model itself is not touched
    * here, because the row removal has already happened when the remove listener calls this.
    */
   protected void removeRowField(Field field) {
      sups.remove(field);
      sorts.remove(field);
      topns.remove(field);
   }

   protected void removeColField(Field field) {
      sups.remove(field);
      sorts.remove(field);
      topns.remove(field);
   }

   /**
    * Swaps the entries at positions i and off. Both indices must be valid, and callers guarantee
    * this by enabling the up and down buttons only when a neighbour exists. The swap fires
    * contentsChanged, which the list-data listener ignores.
    */
   protected void exchangeRowFields(int i, int off) {
      Field tmp = (Field) rowsMD.elementAt(off);
      rowsMD.setElementAt( rowsMD.elementAt(i), off );
      rowsMD.setElementAt( tmp, i );
   }

   protected void exchangeColFields(int i, int off) {
      Field tmp = (Field) colsMD.elementAt(off);
      colsMD.setElementAt( colsMD.elementAt(i), off );
      colsMD.setElementAt( tmp, i );
   }

   /**
    * After an add, moves the tree selection one row below the lowest selected row so that
    * consecutive adds walk down the tree. For example, with rows 3 and 5 selected and 8 rows
    * visible, row 6 becomes selected. When the last row is already selected, nothing changes.
    */
   private void moveNext() {
         int sel[] = ctree.getSelectionRows();
         int ind = -1;

         for(int i=0;i<sel.length;i++) {
            ind = Math.max(ind,sel[i]);
         }

         if(ind >= 0 && ind < ctree.getRowCount()-1) {
            ctree.setSelectionRow(ind + 1);
         }
   }

   /**
    * Matching uses Field.contains returning non-null, so a header whose inner fields include the
    * field also counts as using it.
    */
   protected boolean isFieldUsedInRowHeader(Field field) {
      for(int i = 0; i < rowsMD.size(); i++) {
         Field column = (Field) rowsMD.elementAt(i);

         if(column.contains(field) != null) {
            return true;
         }
      }

      return false;
   }

   protected boolean isFieldUsedInColHeader(Field field) {
      for(int i = 0; i < colsMD.size(); i++) {
         Field column = (Field) colsMD.elementAt(i);

         if(column.contains(field) != null) {
            return true;
         }
      }

      return false;
   }

   /**
    * True as soon as any one summary contains the field. The Node-based add paths use this
    * stricter check.
    */
   private boolean isFieldUsedInSummary(Field field) {
      for(int i = 0; i < sumMD.size(); i++) {
         Field column = (Field) sumMD.elementAt(i);

         if(column.contains(field) != null) {
            return true;
         }
      }

      return false;
   }

   /**
    * Counts the summaries that contain the field and returns true once the count reaches two. For
    * example, if summaries 0 and 2 contain it, the count is 1 after index 0 and 2 at index 2, so
    * the result is true. A single use gives false.
    */
   private boolean isFieldUsedInSummary2(Field field) {
      int fieldCount = 0;

      for(int i = 0; i < sumMD.size(); i++) {
         Field column = (Field) sumMD.elementAt(i);

         if(column.contains(field) != null) {
            fieldCount++;
         }

         if(fieldCount >= 2) {
            return true;
         }
      }

      return false;
   }

   /**
    * Each getter returns a new array copied from its model, so callers can keep or change the
    * array without affecting the lists.
    */
   protected Field[] getRowHeaderFields() {
      Field[] fields = new Field[rowsMD.size()];
      rowsMD.copyInto(fields);
      return fields;
   }

   protected Field[] getColHeaderFields() {
      Field[] fields = new Field[colsMD.size()];
      colsMD.copyInto(fields);
      return fields;
   }

   protected Field[] getSummaryFields() {
      Field[] fields = new Field[sumMD.size()];
      sumMD.copyInto(fields);
      return fields;
   }

   protected String getColumnHeaderLabel() {
      return catalog.getString("designer.common.crossTab.columnHeader");
   }

   protected String getRowHeaderLabel() {
      return catalog.getString("Row Header");
   }

   /**
    * Controls the node count that SummaryDefPane passes to the formula editor. With true, the
    * larger of the row and column header counts is passed uncapped.
    */
   protected boolean isGroupPercentage() {
      return true;
   }

   /**
    * Listens to selection changes in the column tree.
    */
   TreeSelectionListener selListener = new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
         // Events that leave no node selected only refresh the enabled state.
         if(ctree.getSelectedNode() == null) {
            setEnabled();
            return;
         }

         setEnabled();
      }
   };

   /**
    * Called on row header selection changes. Pending formula and header edits are committed first.
    * If either commit fails, the selection snaps back to lastName with both header listeners
    * detached, so the restore does not re-enter this code.
    */
   protected ListSelectionListener rowListener =
      new ListSelectionListener(){
         public void valueChanged(ListSelectionEvent e) {
            if(!updateFormula(lastSum) || !updateHeader(lastName)) {
               rowHeaderLT.removeListSelectionListener(rowListener);
               colHeaderLT.removeListSelectionListener(colListener);
               rowHeaderLT.clearSelection();
               rowHeaderLT.setSelectedValue(lastName, false);
               colHeaderLT.setSelectedValue(lastName, false);
               colHeaderLT.addListSelectionListener(colListener);
               rowHeaderLT.addListSelectionListener(rowListener);
               return;
            }

            // The listener removes itself because setSelectedIndex below would fire it again.
            rowHeaderLT.removeListSelectionListener(rowListener);
            int idx = rowHeaderLT.getSelectedIndex();

            if(idx >= 0) {
               Field column = (Field) rowsMD.elementAt(idx);

               // Only a change to a different field reloads the editors. Clearing the column and
               // summary selections, with their listeners detached, keeps at most one entry under
               // edit.
               if(!column.equals(lastName)) {
                  lastName = column;
                  lastSum = -1;
                  colHeaderLT.removeListSelectionListener(colListener);
                  sumLT.removeListSelectionListener(sumListener);
                  colHeaderLT.clearSelection();
                  sumLT.clearSelection();
                  colHeaderLT.addListSelectionListener(colListener);
                  sumLT.addListSelectionListener(sumListener);
                  populateHeader(lastName);
                  rowHeaderLT.setSelectedIndex(idx);
                  setEnabled();
               }
            }

            rowHeaderLT.addListSelectionListener(rowListener);
         }
      };

   /**
    * Column counterpart of rowListener: it commits pending edits or restores lastName, then loads
    * the newly selected column header and clears the row and summary selections.
    */
   protected ListSelectionListener colListener =
   new ListSelectionListener(){
   public void valueChanged(ListSelectionEvent e) {
      if(!updateFormula(lastSum) || !updateHeader(lastName)) {
         rowHeaderLT.removeListSelectionListener(rowListener);
         colHeaderLT.removeListSelectionListener(colListener);
         colHeaderLT.clearSelection();
         rowHeaderLT.setSelectedValue(lastName, false);
         colHeaderLT.setSelectedValue(lastName, false);
         colHeaderLT.addListSelectionListener(colListener);
         rowHeaderLT.addListSelectionListener(rowListener);

         return;
      }

      colHeaderLT.removeListSelectionListener(colListener);
      int idx = colHeaderLT.getSelectedIndex();

      if(idx >= 0) {
         Field column = (Field) colsMD.elementAt(idx);

         if(!column.equals(lastName)) {
            lastName = column;
            lastSum = -1;
            rowHeaderLT.removeListSelectionListener(rowListener);
            sumLT.removeListSelectionListener(sumListener);
            rowHeaderLT.clearSelection();
            sumLT.clearSelection();
            rowHeaderLT.addListSelectionListener(rowListener);
            sumLT.addListSelectionListener(sumListener);
            populateHeader(column);
            colHeaderLT.setSelectedIndex(idx);
            setEnabled();
         }
      }

      colHeaderLT.addListSelectionListener(colListener);
   }
};

   /**
    * Commits header edits before the formula, then loads the selected aggregate's formula and type
    * into formulaPnl. lastSum is set even when the selection becomes -1, so a cleared selection
    * leaves no formula pending.
    */
   ListSelectionListener sumListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         // On a failed commit, the summary selection is put back to lastSum with this listener
         // detached, to avoid recursion.
         if(!updateHeader(lastName) || !updateFormula(lastSum)) {
            sumLT.removeListSelectionListener(sumListener);
            sumLT.clearSelection();
            sumLT.setSelectedIndex(lastSum);
            sumLT.addListSelectionListener(sumListener);
            return;
         }

         sumLT.removeListSelectionListener(sumListener);
         int idx = sumLT.getSelectedIndex();
         lastSum = idx;

         if(idx >= 0) {
            lastSum = idx;
            // Selecting a summary ends header editing. The row and column selections are cleared
            // silently, and lastName is nulled so the header editors are not committed again.
            lastName = null;
            rowHeaderLT.removeListSelectionListener(rowListener);
            colHeaderLT.removeListSelectionListener(colListener);
            rowHeaderLT.clearSelection();
            colHeaderLT.clearSelection();
            rowHeaderLT.addListSelectionListener(rowListener);
            colHeaderLT.addListSelectionListener(colListener);
            AggregateField agg = (AggregateField)sumMD.elementAt(
               lastSum);
            XTypeNode node = agg.getTypeNode();
            formulaPnl.setFormula(agg.getFormula(), node);
            setEnabled();
         }

         sumLT.addListSelectionListener(sumListener);
      }
   };

   /**
    * Handles fields dropped onto the row list. An AggregateField contributes its first inner
    * field, so dragging a summary adds the column it aggregates. Processing stops at the first
    * rejection, and fields added before it stay in the list.
    */
   private boolean addRowField(Field[] fields) {
      if(fields == null || fields.length == 0) {
         return true;
      }

      for(int i = 0; i < fields.length; i++) {
         Field field = fields[i];

         if(field instanceof AggregateField) {
            field = field.getField(0);
         }

         if(!addRowField(field)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Adds each tree node in turn and stops at the first node that is rejected.
    */
   private boolean addRowField(Node[] node) {
      if(node == null || node.length == 0) {
         return true;
      }

      for(int i = 0; i < node.length; i++) {
         if(!addRowField(node[i])) {
            return false;
         }
      }

      return true;
   }

   /**
    * Every field of the node is rejected if a column header contains it or any summary uses it,
    * before the row checks in addRowField(Field) run. Fields already added from the same node
    * remain when a later one fails.
    */
   private boolean addRowField(Node node) {
      Iterator iterator = node.getFields();

      while(iterator.hasNext()) {
         Field field = (Field) iterator.next();

         if(isFieldUsedInColHeader(field)) {
            GuiTool.showMessageDialog(CrosstabPane.this,col_msg);
            return false;
         }

         if(isFieldUsedInSummary(field)) {
            GuiTool.showMessageDialog(CrosstabPane.this,summary_msg);
            return false;
         }

         if(!addRowField(field)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Column counterpart of addRowField(Field[]): it unwraps an AggregateField to its first inner
    * field and stops at the first rejection.
    */
   private boolean addColField(Field[] fields) {
      if(fields == null || fields.length == 0) {
         return true;
      }

      for(int i = 0; i < fields.length; i++) {
         Field field = fields[i];

         if(field instanceof AggregateField) {
            field = field.getField(0);
         }

         if(!addColField(field)) {
            return false;
         }
      }

      return true;
   }

   private boolean addColField(Node[] node) {
      if(node == null || node.length == 0) {
         return true;
      }

      for(int i = 0; i < node.length; i++) {
         if(!addColField(node[i])) {
            return false;
         }
      }

      return true;
   }

   /**
    * Adds every dropped node as summaries without stopping early, since addSummaryField(Node)
    * returns nothing.
    */
   private void addSummaryField(Node[] node) {
      if(node==null || (node.length==0)) {
         return;
      }

      for(int i = 0; i < node.length; i++) {
         addSummaryField(node[i]);
      }
   }

   /**
    * Fields dropped as Field objects become aggregates without any header-usage check. Each one
    * starts with the default formula that formulaPnl gives for its type node.
    */
   private void addSummaryField(Field[] fields) {
      if(fields == null || fields.length == 0) {
         return;
      }

      for(int i = 0; i < fields.length; i++) {
         Field field = fields[i];
         AggregateField aggregate = new AggregateField(field);
         XTypeNode node = field.getTypeNode();
         aggregate.setFormula(formulaPnl.getDefaultFormula(node));
         sumMD.addElement(aggregate);
      }

      setEnabled();
   }

   /**
    * The add button is enabled only while a tree node is selected, and this listener relies on
    * that for a non-null node. The node's user data must be a Node.
    */
   protected ActionListener addRowListener =
      new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            STree.Node node = ctree.getSelectedNode();
            addRowField((Node) node.getUserData());
            moveNext();
            setEnabled();
         }
      };

   /**
    * Indices are removed from highest to lowest so the lower ones stay valid. For example, with
    * [1, 3] selected, 3 is removed and then 1. Each removal fires postRowRemoveListener, which
    * prunes the maps.
    */
   protected ActionListener rmRowListener =
      new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            int[] idx=rowHeaderLT.getSelectedIndices();

            for(int i=idx.length-1;i>=0;i--) {
               Field column = (Field)rowsMD.elementAt(idx[i]);
               rowsMD.removeElementAt(idx[i]);
            }

            // If the first removed position still exists, it is selected again so repeated removes
            // keep working down the list.
            if(idx.length>0 && (rowsMD.size()>idx[0])) {
               rowHeaderLT.setSelectedIndex(idx[0]);
            }

         }
      };

   /**
    * Cleans up after row removals. The removed Field is no longer in rowsMD when intervalRemoved
    * fires, so it is looked up in rowsMDDummy, a copy of the model taken before the change.
    */
   ListDataListener postRowRemoveListener = new ListDataListener() {
      // Snapshot of rowsMD, rebuilt on every addition and after each field is pruned.
      private DefaultListModel rowsMDDummy = new DefaultListModel();

      public void intervalRemoved(ListDataEvent e) {
         rowHeaderLT.removeListSelectionListener(rowListener);
         int[] ti = rowHeaderLT.getSelectedIndices();

         // Each selected index is mapped to a Field through the snapshot, and that Field's sort,
         // top-N and suppress entries are dropped.
         for(int i = ti.length - 1; i >= 0; i--) {
            removeRowField((Field) rowsMDDummy.elementAt(ti[i]));
            updateDefaultListModel();
         }

         rowHeaderLT.addListSelectionListener(rowListener);

         // After a removal with a selection, the row after the last selected index is chosen if it
         // exists, otherwise the new last row, otherwise nothing. For example, with the last
         // selected index at 2 and 5 rows left, row 3 is selected; with only 2 rows left, row 1 is
         // selected.
         if(ti.length > 0) {
            // lastName is cleared so the selection change does not commit editor values against a
            // removed header.
            lastName = null;

            if(ti[ti.length - 1] < rowsMD.size() - 1) {
               rowHeaderLT.setSelectedIndex(ti[ti.length - 1] + 1);
            }
            else if(rowsMD.size() > 0) {
               rowHeaderLT.setSelectedIndex(rowsMD.size() - 1);
            }
            else {
               rowHeaderLT.clearSelection();
            }
         }

         setEnabled();
      }

      public void intervalAdded(ListDataEvent e) {
         updateDefaultListModel();
      }

      public void contentsChanged(ListDataEvent e) {
      }

      private void updateDefaultListModel() {
         Object[] columns = rowsMD.toArray();
         rowsMDDummy = new DefaultListModel();

         for(int i = 0; i < columns.length; i++) {
            rowsMDDummy.addElement(columns[i]);
         }
      }
   };

   /**
    * Column counterpart of addRowField(Node). A field is rejected if a row header contains it or
    * any summary uses it, and the first rejection stops the loop.
    */
   private boolean addColField(Node node) {
      Iterator iterator = node.getFields();

      while(iterator.hasNext()) {
         Field field = (Field) iterator.next();

         if(isFieldUsedInRowHeader(field)) {
            GuiTool.showMessageDialog(CrosstabPane.this,row_msg);
            return false;
         }

         if(isFieldUsedInSummary(field)) {
            GuiTool.showMessageDialog(CrosstabPane.this,summary_msg);
            return false;
         }

         if(!addColField(field)) {
            return false;
         }
      }

      return true;
   }

   /**
    * True when at least one header has a real top-N. A TopNInfo counts only if it is not blank,
    * not an "others" setting, and its top-N is not Integer.MAX_VALUE.
    */
   private boolean containsTopN() {
      boolean commonTopN = false;
      Iterator Itr = topns.values().iterator();

      while(Itr.hasNext()) {
         TopNInfo topn = (TopNInfo) Itr.next();
         commonTopN = commonTopN || (!topn.isBlank() && !topn.isOthers() &&
                     topn.getTopN() != Integer.MAX_VALUE);

         if(commonTopN) {
            return true;
         }
      }

      return commonTopN;
   }

   /**
    * Column counterpart of addRowListener, and it relies on the same non-null tree selection.
    */
   protected ActionListener addColListener =
      new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            STree.Node node = ctree.getSelectedNode();
            addColField((Node) node.getUserData());
            moveNext();
            setEnabled();
         }
      };

   /**
    * Removes from the highest selected index down, then reselects the first removed position if it
    * still exists. postColumnRemoveListener prunes the maps on each removal.
    */
   protected ActionListener rmColListener =
      new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            int[] idx=colHeaderLT.getSelectedIndices();

            for(int i=idx.length-1;i>=0;i--) {
               Field column = (Field)colsMD.elementAt(idx[i]);
               colsMD.removeElementAt(idx[i]);
            }

            if(idx.length>0 && (colsMD.size()>idx[0])) {
               colHeaderLT.setSelectedIndex(idx[0]);
            }
         }
      };

   /**
    * Column counterpart of postRowRemoveListener, working through the colsMDDummy snapshot and the
    * same reselection rule.
    */
   ListDataListener postColumnRemoveListener = new ListDataListener() {
      private DefaultListModel colsMDDummy = new DefaultListModel();

      public void intervalRemoved(ListDataEvent e) {
         colHeaderLT.removeListSelectionListener(colListener);
         int[] ti = colHeaderLT.getSelectedIndices();

         for(int i = ti.length - 1; i >= 0; i--) {
            removeColField((Field) colsMDDummy.elementAt(ti[i]));
            updateDefaultListModel();
         }

         colHeaderLT.addListSelectionListener(colListener);

         if(ti.length > 0) {
            lastName = null;

            if(ti[ti.length - 1] < colsMD.size() - 1) {
               colHeaderLT.setSelectedIndex(ti[ti.length - 1] + 1);
            }
            else if(colsMD.size() > 0) {
               colHeaderLT.setSelectedIndex(colsMD.size() - 1);
            }
            else {
               colHeaderLT.clearSelection();
            }
         }

         setEnabled();
      }

      public void intervalAdded(ListDataEvent e) {
         updateDefaultListModel();
      }

      public void contentsChanged(ListDataEvent e) {
      }

      private void updateDefaultListModel() {
         Object[] ar = colsMD.toArray();
         colsMDDummy = new DefaultListModel();

         for(int i = 0; i < ar.length; i++) {
            colsMDDummy.addElement(ar[i]);
         }
      }
   };

   /**
    * Each field of the node becomes an aggregate with its type's default formula, unless a row or
    * column header contains it. The first such field shows a message and ends the loop, and
    * earlier aggregates stay in the list.
    */
   private void addSummaryField(Node node) {
      Iterator iterator = node.getFields();

      while(iterator.hasNext()) {
         Field field = (Field) iterator.next();

         if(isFieldUsedInRowHeader(field)) {
            GuiTool.showMessageDialog(CrosstabPane.this,row_msg);
            return;
         }

         if(isFieldUsedInColHeader(field)) {
            GuiTool.showMessageDialog(CrosstabPane.this,col_msg);
            return;
         }

         AggregateField aggregate = new AggregateField(field);
         XTypeNode dataType = field.getTypeNode();
         aggregate.setFormula(formulaPnl.getDefaultFormula(dataType));
         sumMD.addElement(aggregate);
      }
   }

   /**
    * Adds the selected tree node as summaries, moves the tree selection down one row and refreshes
    * the buttons.
    */
   ActionListener addSumListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            STree.Node node = ctree.getSelectedNode();
            addSummaryField((Node) node.getUserData());
            moveNext();
            setEnabled();}
   };

   /**
    * Removes from the highest index down so each index still points at the intended aggregate.
    * postSummaryRemoveListener then fixes up the top-N references.
    */
   ActionListener rmSumListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         int[] idx = sumLT.getSelectedIndices();

         for(int i = idx.length - 1; i >= 0; i--) {
            int ind = idx[i];
            sumMD.removeElementAt(ind);
         }

         if(idx.length > 0 && (sumMD.size() > idx[0])) {
            sumLT.setSelectedIndex(idx[0]);
         }
      }
   };

   /**
    * Keeps TopNInfo summary-column indices valid after summaries are removed. A top-N that pointed
    * at the removed index is reset to 0 with column -1, and any higher index shifts down by one.
    * For example, after removing index 1, a reference to 1 becomes -1 and a reference to 3 becomes
    * 2.
    */
   ListDataListener postSummaryRemoveListener = new ListDataListener() {
      public void intervalRemoved(ListDataEvent e) {
         sumLT.removeListSelectionListener(sumListener);
         int[] ti = sumLT.getSelectedIndices();

         for(int i = ti.length - 1; i >= 0; i--) {
            int ind=ti[i];

            Iterator Itr = topns.values().iterator();

            while(Itr.hasNext()) {
               TopNInfo topn = (TopNInfo) Itr.next();

               if(topn.getTopNSummaryCol()==ind) {
                  topn.setTopN(0);
                  topn.setTopNSummaryCol(-1);
               }
               else if(topn.getTopNSummaryCol()>ind) {
                  topn.setTopNSummaryCol(topn.getTopNSummaryCol()-1);
               }
            }
         }

         // The removed summary may have been the one being edited, so no formula is left pending.
         lastSum = -1;
         sumLT.addListSelectionListener(sumListener);

         // Reselection follows the same rule as the header lists: the entry after the last
         // selected index, otherwise the new last entry, otherwise none.
         if(ti.length > 0) {
            if(ti[ti.length - 1] < sumMD.size() - 1) {
               sumLT.setSelectedIndex(ti[ti.length - 1] + 1);
            }
            else if(sumMD.size() > 0) {
               sumLT.setSelectedIndex(sumMD.size() - 1);
            }
            else {
               sumLT.clearSelection();
            }
         }

         setEnabled();
      }

      public void intervalAdded(ListDataEvent e) {

      }

      public void contentsChanged(ListDataEvent e) {
      }
   };

   /**
    * Shows each entry through Field.toView. Every value in these three lists must be a Field,
    * since the cast is unchecked.
    */
   private class LListCellRenderer extends DefaultListCellRenderer {
      public Component getListCellRendererComponent(JList list, Object value,
                                                    int index, boolean isSelected,
                                                    boolean cellHasFocus) {
         super.getListCellRendererComponent(list, value, index, isSelected,
                                            cellHasFocus);

         Field field = (Field) value;
         setText(field.toView());
         return this;
      }
   }

   /**
    * Message shown when a field is refused because of summary usage.
    */
   final String summary_msg =
		Catalog.getCatalog().getString(
		"designer.binding.crosstab.colUsedInSummary");
   final String EMPTY_DATA =
		Catalog.getCatalog().getString(
		"designer.binding.crosstab.noColSelected");
   /**
    * Classpath resource paths for the add, remove, up and down button icons shared by the three
    * definition panels.
    */
   static String agif = "/fendato/report/design/images/add.gif";
   static String rgif = "/fendato/report/design/images/remove.gif";
   static String ugif = "/fendato/report/design/images/small_uparrow.gif";
   static String dgif = "/fendato/report/design/images/small_downarrow.gif";

   /**
    * Messages shown when a field is refused because a row header or a column header already
    * contains it.
    */
   protected String row_msg =
		catalog.getString("designer.binding.crosstab.colUsedInRow");
   protected String col_msg =
		catalog.getString("designer.binding.crosstab.colUsedInCol");

   /**
    * rowsMD and colsMD hold header Fields, and sumMD holds AggregateFields. These models are the
    * source of truth that update reads.
    */
   protected DefaultListModel rowsMD = new DefaultListModel();
   protected DefaultListModel colsMD = new DefaultListModel();
   protected DefaultListModel sumMD = new DefaultListModel();
   /**
    * Row header list that accepts drops. The type of the first dropped element decides whether the
    * whole batch is treated as Fields or as tree Nodes, so mixed batches are not supported.
    */
   protected JList rowHeaderLT = new FieldList(rowsMD) {
      public boolean addNodes(List fields) {
         boolean flag = false;

         if(fields.size() > 0) {
            if(fields.get(0) instanceof Field) {
               flag = addRowField((Field[]) fields.toArray(
                  new Field[fields.size()]));
            }
            else {
               flag = addRowField((Node[]) fields.toArray(
                  new Node[fields.size()]));
            }

            CrosstabPane.this.setEnabled();
         }

         return flag;
      }

      // Out-of-range indices are ignored. Removing through the model still fires
      // postRowRemoveListener.
      public void remove(int ind) {
         if(ind >= 0 && ind < rowsMD.size()) {
            rowsMD.remove(ind);
         }
      }
   };

   /**
    * Column header list, with the same drop dispatch and bounds-checked remove as the row list.
    */
   protected JList colHeaderLT = new FieldList(colsMD) {
      public boolean addNodes(List fields) {
         boolean flag = false;

         if(fields.size() > 0) {
            if(fields.get(0) instanceof Field) {
               flag = addColField((Field[]) fields.toArray(
                  new Field[fields.size()]));
            }
            else {
               flag = addColField((Node[]) fields.toArray(
                  new Node[fields.size()]));
            }

            CrosstabPane.this.setEnabled();
         }

         return flag;
      }

      public void remove(int ind) {
         if(ind >= 0 && ind < colsMD.size()) {
            colsMD.remove(ind);
         }
      }
   };

   /**
    * Summary list. addNodes returns true even for an empty drop, because summary adds do not
    * report rejections.
    */
   private JList sumLT = new FieldList(sumMD) {
      public boolean addNodes(List fields) {
         if(fields.size() > 0) {
            if(fields.get(0) instanceof Field) {
               addSummaryField((Field[]) fields.toArray(
                  new Field[fields.size()]));
            }
            else {
               addSummaryField((Node[]) fields.toArray(
                  new Node[fields.size()]));
            }

            CrosstabPane.this.setEnabled();
         }

         return true;
      }

      public void remove(int ind) {
         if(ind >= 0 && ind < sumMD.size()) {
            // lastSum is cleared before the removal so the removed aggregate's formula is not
            // committed afterwards.
            lastSum = -1;
            sumMD.remove(ind);
         }
      }
   };

   /**
    * The crosstab attribute loaded by the last populate. update builds a new one rather than
    * writing into this one.
    */
   protected CrosstabAttr gattr;
   /**
    * Per-header state keyed by Field: the suppress-group-total Boolean, the OrderInfo and the
    * TopNInfo. Entries are added with a header and dropped with it.
    */
   protected HashMap sups = new HashMap();
   protected HashMap sorts = new HashMap();
   protected HashMap topns = new HashMap();

   /**
    * Assigned in the TreePane constructor, which initLayout runs after creating the other panels.
    */
   protected DropTree ctree;

   /**
    * Row grand-total checkbox. Subtotal suppression is fixed: the getter always returns true and
    * the setter ignores its argument.
    */
   class RowOptionPane extends JPanel {
      RowOptionPane() {
         setLayout(new VFlowLayout(8,0,0));
         add(grandB);
         grandB.setName("Suppress Row");
         // Toggling the grand total refreshes the option pane, because the aggregate top-N
         // checkbox depends on it.
         grandB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               optPnl.setEnabled();
            }
         });
      }

      boolean isSuppressGrandTotal() {
         return grandB.isSelected();
      }

      void setSuppressGrandTotal(boolean v) {
         grandB.setSelected(v);
      }

      boolean isSuppressSubTotal() {
         return true;
      }

      void setSuppressSubTotal(boolean v) {
      } // do nothing

      void setEnabled() {
         // do nothing
      }

      private JCheckBox grandB = new JCheckBox(catalog.getString("Suppress Row Grand Total"));
   }

   /**
    * Column counterpart of RowOptionPane, with the same fixed subtotal behaviour.
    */
   class ColOptionPane extends JPanel {
      ColOptionPane() {
         setLayout(new VFlowLayout(8, 0, 0));
         add(grandB);
         grandB.setName("Suppress Column");
         grandB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               optPnl.setEnabled();
            }
         });
      }

      boolean isSuppressGrandTotal() {
         return grandB.isSelected();
      }

      void setSuppressGrandTotal(boolean v) {
         grandB.setSelected(v);
      }

      boolean isSuppressSubTotal() {
         return true;
      }

      void setSuppressSubTotal(boolean v) {
      } // do nothing

      void setEnabled() {
         // do nothing
      }

      private JCheckBox grandB = new JCheckBox(catalog.getString(
         "Suppress Column Grand Total"));
   }

   private RowOptionPane rowoptPnl = new RowOptionPane();
   private ColOptionPane coloptPnl = new ColOptionPane();
   /**
    * Holds the aggregate-top-N checkbox, whose availability depends on the grand-total checkboxes,
    * the percentage direction and containsTopN.
    */
   private AggregateTopNPane aggtopnPnl = new AggregateTopNPane();
   
   protected OptionEditor optPnl;
   protected SortPane sortPnl = new SortPane();
   /**
    * The top-N editor gets the summary model so it can offer summaries by index.
    */
   protected TopNPane topnPnl = new TopNPane(sumMD);
   protected AbstractRowGroupDefPane rowPnl;
   protected AbstractColGroupDefPane colPnl;
   protected AbstractAttrPane attrPnl;
   protected AbstractSummaryDefPane sumPnl;

   /**
    * Writes formula edits through to the selected aggregate as they happen, but only while a
    * summary is selected and both editors verify. topnPnl is repainted so it picks up the changed
    * aggregate.
    */
   protected FormulaPane formulaPnl = new FormulaPane(false) {
      protected void formulaChanged() {
         super.formulaChanged();

         if(CrosstabPane.this == null) {
            return;
         }

         int sel = sumLT.getSelectedIndex();

         if(sel < 0) {
            return;
         }

         if(verify(false)) {
            updateFormula(sel);
            topnPnl.repaint();
         }
      }
   };

   /**
    * The summary index and header field whose values are loaded in the editors. The list listeners
    * set one and clear the other, so at most one edit is pending at a time.
    */
   protected int lastSum = -1;
   protected Field lastName = null;

   /**
    * Base types for the replaceable sub-panels. Each one only needs to provide setEnabled, which
    * CrosstabPane.setEnabled calls.
    */
   public abstract class AbstractAttrPane extends JPanel {
      protected AbstractAttrPane() {
      }

      protected abstract void setEnabled();
   }

   /**
    * Groups the sort, top-N and option editors into tabs inside a titled border.
    */
   class AttrPane extends AbstractAttrPane {
      AttrPane() {
         setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            catalog.getString("Setting")));
         JTabbedPane tabpane = new JTabbedPane();
         tabpane.add(catalog.getString("Sort"), sortPnl);
         tabpane.add(catalog.getString("TopN"), topnPnl);
         tabpane.add(catalog.getString("Option"), optPnl);
         tabpane.setName("Cross Sort");
         setLayout(new BorderLayout(0, 0));
         add(tabpane, BorderLayout.CENTER);
      }

      /**
       * Sort is enabled when any header is selected. Top-N gets a second flag that is true for any
       * row selection, or for a column selection only at the last column. For example, with 3
       * columns and index 2 selected the flag is true, and with index 1 selected it is false.
       */
      protected void setEnabled() {
         int rsel = rowHeaderLT.getSelectedIndex();
         int csel = colHeaderLT.getSelectedIndex();
         boolean timb = rsel >= 0 || csel >= 0;
         sortPnl.setEnabled(timb);
         topnPnl.setEnabled(timb,
                            rsel >= 0 || (csel == colHeaderLT.getModel().getSize() - 1));
         optPnl.setEnabled();
      }
   }

   public abstract class AbstractColGroupDefPane extends JPanel {
      protected AbstractColGroupDefPane() {
      }

      protected abstract void setEnabled();
   }

   class ColGroupDefPane extends AbstractColGroupDefPane {
      ColGroupDefPane() {
         // Exceptions from creating the buttons and icons are logged at error level and not
         // rethrown.
         try {
            addB = new JButton(new ImageIcon(getClass().getResource(agif)));
            rmB = new JButton(new ImageIcon(getClass().getResource(rgif)));
            upB = new JButton(new ImageIcon(getClass().getResource(ugif)));
            downB = new JButton(new ImageIcon(getClass().getResource(dgif)));
            addB.setName("AddColHeaderB");
            rmB.setName("RemoveColHeaderB");
            upB.setName("UpColHeaderB");
            downB.setName("DownColHeaderB");
            addB.setToolTipText("Add Column Header");
            rmB.setToolTipText("Remove Column Header");
            upB.setToolTipText("Move Column Header Up");
            downB.setToolTipText("Move Column Header Down");
            addB.setPreferredSize(new Dimension(16, 16));
            rmB.setPreferredSize(new Dimension(16, 16));
            upB.setPreferredSize(new Dimension(16, 16));
            downB.setPreferredSize(new Dimension(16, 16));
            addB.setBorder(null);
            rmB.setBorder(null);
            upB.setBorder(null);
            downB.setBorder(null);
         } catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         setBorder(
            BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                             getColumnHeaderLabel()));

         JPanel pnl = new JPanel();
         pnl.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
         pnl.add(addB);
         pnl.add(rmB);
         pnl.add(upB);
         pnl.add(downB);
         colHeaderLT.setName("Column Header List");
         JScrollPane pane = new JScrollPane(colHeaderLT);
         pane.setPreferredSize(new Dimension(180, 100));
         setLayout(new BorderLayout(1, 1));
         add(pnl, BorderLayout.NORTH);
         add(pane, BorderLayout.CENTER);
         // Wires the data and selection listeners to colsMD and colHeaderLT. The move buttons use
         // offsets -1 and +1.
         colsMD.addListDataListener(postColumnRemoveListener);
         addB.addActionListener(addColListener);
         rmB.addActionListener(rmColListener);
         upB.addActionListener(new ColMoveListener(-1));
         downB.addActionListener(new ColMoveListener(1));
         colHeaderLT.addListSelectionListener(colListener);
      }

      /**
       * Add follows the tree selection. Remove needs a selected column. Up needs one above it and
       * down one below it: with 3 columns and index 0 selected, up is disabled and down is
       * enabled.
       */
      protected void setEnabled() {
         boolean seb = ctree.getSelectedNode() != null;
         int tsel = colHeaderLT.getSelectedIndex();
         boolean timb = (colsMD.size() > 0) && tsel >= 0;
         addB.setEnabled(seb);
         rmB.setEnabled(timb);
         upB.setEnabled(timb && tsel > 0);
         downB.setEnabled(timb && tsel < colsMD.size() - 1);
      }

      private JButton addB;
      private JButton rmB;
      private JButton upB;
      private JButton downB;
   }

   public abstract class AbstractRowGroupDefPane extends JPanel {
      protected AbstractRowGroupDefPane() {
      }

      protected abstract void setEnabled();
   }

   ;

   /**
    * Row counterpart of ColGroupDefPane, with the same buttons, listeners and enable rules applied
    * to rowsMD and rowHeaderLT.
    */
   class RowGroupDefPane extends AbstractRowGroupDefPane {
      RowGroupDefPane() {
         try {
            addB = new JButton(new ImageIcon(getClass().getResource(agif)));
            rmB = new JButton(new ImageIcon(getClass().getResource(rgif)));
            upB = new JButton(new ImageIcon(getClass().getResource(ugif)));
            downB = new JButton(new ImageIcon(getClass().getResource(dgif)));
            addB.setName("AddRowHeaderB");
            rmB.setName("RemoveRowHeaderB");
            upB.setName("UpRowHeaderB");
            downB.setName("DownRowHeaderB");
            addB.setToolTipText("Add Row Header");
            rmB.setToolTipText("Remove Row Header");
            upB.setToolTipText("Move Row Header Up");
            downB.setToolTipText("Move Row Header Down");
            addB.setPreferredSize(new Dimension(16, 16));
            rmB.setPreferredSize(new Dimension(16, 16));
            upB.setPreferredSize(new Dimension(16, 16));
            downB.setPreferredSize(new Dimension(16, 16));
            addB.setBorder(null);
            rmB.setBorder(null);
            upB.setBorder(null);
            downB.setBorder(null);
         } catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         setBorder(
            BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                             getRowHeaderLabel()));

         JPanel pnl = new JPanel();
         pnl.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
         pnl.add(addB);
         pnl.add(rmB);
         pnl.add(upB);
         pnl.add(downB);
         rowHeaderLT.setName("Row Header List");
         JScrollPane pane = new JScrollPane(rowHeaderLT);
         pane.setPreferredSize(new Dimension(180, 100));
         setLayout(new BorderLayout(1, 1));
         add(pnl, BorderLayout.NORTH);
         add(pane, BorderLayout.CENTER);
         rowsMD.addListDataListener(postRowRemoveListener);
         addB.addActionListener(addRowListener);
         rmB.addActionListener(rmRowListener);
         upB.addActionListener(new RowMoveListener(-1));
         downB.addActionListener(new RowMoveListener(1));
         rowHeaderLT.addListSelectionListener(rowListener);
      }

      /**
       * Same enable rules as the column panel, applied to the row header list.
       */
      protected void setEnabled() {
         boolean seb = ctree.getSelectedNode() != null;
         int tsel = rowHeaderLT.getSelectedIndex();
         boolean timb = (rowsMD.size() > 0) && tsel >= 0;
         addB.setEnabled(seb);
         rmB.setEnabled(timb);
         upB.setEnabled(timb && tsel > 0);
         downB.setEnabled(timb && tsel < rowsMD.size() - 1);
      }

      private JButton addB;
      private JButton rmB;
      private JButton upB;
      private JButton downB;
   };

   public abstract class AbstractSummaryDefPane extends JPanel {
      AbstractSummaryDefPane() {
      }

      abstract void setEnabled();
   }

   /**
    * Summary list panel, with formulaPnl docked beneath the list.
    */
   class SummaryDefPane extends AbstractSummaryDefPane {
      SummaryDefPane() {
         try {
            addB = new JButton(new ImageIcon(getClass().getResource(agif)));
            rmB = new JButton(new ImageIcon(getClass().getResource(rgif)));
            upB = new JButton(new ImageIcon(getClass().getResource(ugif)));
            downB = new JButton(new ImageIcon(getClass().getResource(dgif)));
            addB.setName("AddSummaryB");
            rmB.setName("RemoveSummaryB");
            upB.setName("UpSummaryB");
            downB.setName("DownSummaryB");
            addB.setToolTipText("Add Summary");
            rmB.setToolTipText("Remove Summary ");
            upB.setToolTipText("Move Summary Up");
            downB.setToolTipText("Move Summary Down");
            addB.setPreferredSize(new Dimension(16, 16));
            rmB.setPreferredSize(new Dimension(16, 16));
            upB.setPreferredSize(new Dimension(16, 16));
            downB.setPreferredSize(new Dimension(16, 16));
            addB.setBorder(null);
            rmB.setBorder(null);
            upB.setBorder(null);
            downB.setBorder(null);
         } catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         setBorder(
            BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                             getSummaryLabel()));

         JPanel pnl = new JPanel();
         pnl.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
         pnl.add(addB);
         pnl.add(rmB);
         pnl.add(upB);
         pnl.add(downB);
         sumLT.setName("Summary List");
         JScrollPane pane = new JScrollPane(sumLT);
         pane.setPreferredSize(new Dimension(180, 70));
         setLayout(new BorderLayout(1, 1));
         add(pnl, BorderLayout.NORTH);
         add(pane, BorderLayout.CENTER);
         add(formulaPnl, BorderLayout.SOUTH);
         sumMD.addListDataListener(postSummaryRemoveListener);
         addB.addActionListener(addSumListener);
         rmB.addActionListener(rmSumListener);
         upB.addActionListener(new SumMoveListener(-1));
         downB.addActionListener(new SumMoveListener(1));
         sumLT.addListSelectionListener(sumListener);
      }

      void setEnabled() {
         boolean seb = ctree.getSelectedNode() != null;

         int ssel = sumLT.getSelectedIndex();
         boolean sumb = (sumMD.size() > 0) && ssel >= 0;
         addB.setEnabled(seb);
         rmB.setEnabled(sumb);

         upB.setEnabled(sumb && ssel > 0);
         downB.setEnabled(sumb && ssel < sumMD.size() - 1);
         // The formula editor receives the larger header count. When isGroupPercentage is false
         // the count is capped at 1: with 3 rows and 2 columns it receives 3, or 1 when capped.
         int nodeCount = Math.max(colsMD.getSize(), rowsMD.getSize());

         if(isGroupPercentage()) {
            formulaPnl.setEnabled(sumb, nodeCount);
         }
         else {
            formulaPnl.setEnabled(sumb, (nodeCount <= 1) ? nodeCount : 1);
         }
      }

      private JButton addB;
      private JButton rmB;
      private JButton upB;
      private JButton downB;
   }

   /**
    * Moves the selected aggregate by off. The button enable rules keep i + off within the list.
    * The formula is committed first, and a failed commit cancels the move.
    */
   class SumMoveListener implements ActionListener {
      public SumMoveListener(int off) {
         this.off = off;
      }

      public void actionPerformed(ActionEvent e) {
         int i = sumLT.getSelectedIndex();

         if(i < 0) {
            return;
         }

         if(!updateFormula(lastSum)) {
            return;
         }

         sumLT.removeListSelectionListener(sumListener);
         AggregateField tmp = (AggregateField)sumMD.elementAt(i + off);
         sumMD.setElementAt(sumMD.elementAt(i), i + off);
         sumMD.setElementAt(tmp, i);

         // keep top-n summary column references pointing at the moved aggregates
         Iterator Itr = topns.values().iterator();

         while(Itr.hasNext()) {
            TopNInfo topn = (TopNInfo) Itr.next();

            if(topn.getTopNSummaryCol()==i+off) {
               topn.setTopNSummaryCol(i);
            }
            else if(topn.getTopNSummaryCol()==i) {
               topn.setTopNSummaryCol(i+off);
            }
         }

         i = i + off;
         // lastSum is cleared, so reselecting at i + off loads the moved aggregate's formula
         // through sumListener.
         lastSum = -1;
         sumLT.addListSelectionListener(sumListener);
         sumLT.setSelectedIndex(i);
      }

      private int off = 1;
   }

   /**
    * Moves the selected row header by off after committing header edits. lastName is cleared
    * before reselecting, so rowListener treats the moved header as new and reloads its editors
    * from the maps.
    */
   public class RowMoveListener implements ActionListener {
      public RowMoveListener(int off) {
         this.off = off;
      }

      public void actionPerformed(ActionEvent e) {
         int i = rowHeaderLT.getSelectedIndex();

         if(i < 0) {
            return;
         }

         if(!updateHeader(lastName)) {
            return;
         }

         Field tmp = (Field)rowsMD.elementAt(i);
         rowHeaderLT.removeListSelectionListener(rowListener);
         exchangeRowFields(i, i + off);
         i = i + off;
         lastName = null;
         rowHeaderLT.addListSelectionListener(rowListener);
         rowHeaderLT.setSelectedIndex(i);
      }

      private int off = 1;
   }

   /**
    * Column counterpart of RowMoveListener.
    */
   public class ColMoveListener implements ActionListener {
      public ColMoveListener(int off) {
         this.off = off;
      }

      public void actionPerformed(ActionEvent e) {
         int i = colHeaderLT.getSelectedIndex();

         if(i < 0) {
            return;
         }

         if(!updateHeader(lastName)) {
            return;
         }

         Field tmp = (Field) colsMD.elementAt(i);
         colHeaderLT.removeListSelectionListener(colListener);
         exchangeColFields(i, i + off);
         i = i + off;
         lastName = null;
         colHeaderLT.addListSelectionListener(colListener);
         colHeaderLT.setSelectedIndex(i);
      }

      private int off = 1;
   }

   /**
    * Starts disabled and unchecked. setEnabled decides availability from the current state.
    */
   class AggregateTopNPane extends JPanel {
      AggregateTopNPane() {
         setLayout(new VFlowLayout( 8, 0, 0));
         add(topnB);
         topnB.setName("Aggregate TopN");
         topnB.setEnabled(false);
         topnB.setSelected(false);
      }

      void setEnabled() {
         // Uses a CrosstabOption as the binding option, installing a new one if needed, so the
         // percentage direction can be read.
         if(!(getBindingAttr().getBindingOption() instanceof CrosstabOption)) {
            getBindingAttr().setBindingOption(new CrosstabOption());
         }

         int percFormat = ((CrosstabOption)getBindingAttr().getBindingOption()).getPercentageDirection();

         // Enabled only when some header has a real top-N, and either the row grand total is shown
         // with direction 2 or the column grand total is shown with direction 1. When disabled,
         // the box is also unchecked, so update never writes an aggregate top-N that cannot be
         // chosen.
         boolean percB = (!rowoptPnl.isSuppressGrandTotal() && percFormat==2) ||
                         (!coloptPnl.isSuppressGrandTotal() && percFormat==1);

         topnB.setEnabled(containsTopN() && percB);

         if(!topnB.isEnabled()) {
            topnB.setSelected(false);
         }
      }

      void setAggregateTopN(boolean v) {
         topnB.setSelected(v);
      }

      boolean isAggregateTopN() {
         return topnB.isSelected();
      }

      private JCheckBox topnB = new JCheckBox(catalog.getString("Aggregate On Visible Group Nodes Only"));
   }

   /**
    * Option tab: the two grand-total panes, the per-header suppress-group-total box and the
    * aggregate top-N box.
    */
   class OptionPane extends OptionEditor {
      OptionPane() {
         setLayout(new VFlowLayout(8, 10, 3));
         add(new JLabel(" "));
         add(rowoptPnl);
         add(coloptPnl);
         add(supB);
         add(aggtopnPnl);
         supB.setName("Suppress Group");
      }

      /**
       * A header with no entry in sups shows as suppressed, which matches the default in
       * updateOptions.
       */
      void populate(Field column) {
         Boolean v = (Boolean) sups.get(column);
         supB.setSelected(v == null ? true : v.booleanValue());
      }

      void update(Field column) {
         sups.put(column, new Boolean(supB.isSelected()));
      }

      void setEnabled() {
         rowoptPnl.setEnabled();
         coloptPnl.setEnabled();
         aggtopnPnl.setEnabled();

         int rsel = rowHeaderLT.getSelectedIndex();
         int csel = colHeaderLT.getSelectedIndex();
         // Suppress-group-total applies only to a selected header that is not the last in its
         // list. For example, with 3 rows, indices 0 and 1 enable it and index 2 does not.
         supB.setEnabled((rsel >= 0 && (rsel < rowsMD.getSize() - 1)) ||
                         (csel >= 0 && (csel < colsMD.getSize() - 1)));
      }

      private JCheckBox supB = new JCheckBox(catalog.getString("Suppress Group Total"));
   }

   /**
    * Editor for per-header options. populate loads a header, update stores it back into sups, and
    * setEnabled refreshes availability.
    */
   public abstract class OptionEditor extends JPanel {
      OptionEditor() {
      }

      abstract void populate(Field column);

      abstract void update(Field column);

      abstract void setEnabled();
   }

   /**
    * Available-columns panel. It creates ctree, so it must be built before anything that reads the
    * tree.
    */
   public class TreePane extends JPanel {
      public TreePane() {
         setBorder(BorderFactory.createTitledBorder(BorderFactory.
            createEtchedBorder(),
            catalog.getString("Available Columns")));
         expandAllB = Common2D.createToolButton(this,
            "/fendato/uql/builder/images/expand.gif");
         collapseAllB = Common2D.createToolButton(this,
            "/fendato/uql/builder/images/collapse.gif");
         expandAllB.setToolTipText(catalog.getString("Expand the tree"));
         collapseAllB.setToolTipText(catalog.getString("Collapse the tree"));
         expandAllB.setPreferredSize(new Dimension(16, 16));
         collapseAllB.setPreferredSize(new Dimension(16, 16));
         expandAllB.setBorder(null);
         collapseAllB.setBorder(null);
         pnl.add(expandAllB);
         pnl.add(collapseAllB);
         expandAllB.addActionListener(expandListener);
         collapseAllB.addActionListener(collapseListener);
         ctree = new DropTree() {
            // Tree entries are sorted by name, ignoring case.
            protected int compare(String name1, String name2) {
               return name1.compareToIgnoreCase(name2);
            }
         };
         // dropping a list item back onto the tree removes it from that list
         ctree.addDropListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               String cmd = e.getActionCommand();

               if(cmd.equals(Integer.toString(rowHeaderLT.hashCode()))) {
                  rmRowListener.actionPerformed(e);
               }
               else if(cmd.equals(Integer.toString(colHeaderLT.hashCode()))) {
                  rmColListener.actionPerformed(e);
               }
               else if(cmd.equals(Integer.toString(sumLT.hashCode()))) {
                  rmSumListener.actionPerformed(e);
               }
            }
         });
         ctree.setSeparator('\uFFFE');
         // Several leaves can be selected at once, and only leaves can be selected. The add
         // listeners pass the selected node's user data as a Node.
         ctree.setMultiSelect(true);
         ctree.setSelectLeafOnly(true);
         ctree.setName("Available Columns");
         setLayout(new BorderLayout(0, 2));
         JScrollPane spane = new JScrollPane(ctree);
         spane.setPreferredSize(new Dimension(180, 200));
         add(pnl, BorderLayout.NORTH);
         add(spane, BorderLayout.CENTER);
         ctree.addTreeSelectionListener(selListener);
      }

      ActionListener expandListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            ctree.expandAll();
         }
      };

      ActionListener collapseListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Collapses the tree starting from the root.
            ctree.collapse(ctree, ctree.getRoot());
         }
      };

      private JButton expandAllB;
      private JButton collapseAllB;
      private JPanel pnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 1));
   } // end TreePane
}
