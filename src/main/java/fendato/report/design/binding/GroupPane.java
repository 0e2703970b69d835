/*
 * Provides a Swing editor for a report binding's grouping and summary settings: columns picked in
 * a tree become groups, each a CompositeField of one or more columns, or become aggregates.
 * populate reads the binding's summary attribute into working state, which is the groups list, the
 * sorts, topns and sums maps keyed by group, the flattened groupMD rows and the sumMD aggregates.
 * update writes that state back as a new GroupAttr. Selecting a group row or an aggregate loads
 * its settings into the sort, TopN, option or formula editors. Moving the selection away first
 * commits those edits through updateGroup or updateFormula, with lastGroup and lastSum recording
 * which row is being edited. TopN settings refer to aggregates by their position in sumMD, so
 * every removal or reordering of aggregates also rewrites those positions.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.design.FormulaPane;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BindingOption;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CompositeField;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.SectionOption;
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
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * The basic pane for specifying grouping and summary. 
 */
public class GroupPane extends FilterPane {
   /**
    * Constructor.
    */
   protected GroupPane() {
      // initLayout runs after the field initializers, so sumLT, groupLT, formulaPnl, sortPnl and
      // topnPnl already exist when the sub-panes that use them are built; ctree is created during
      // this call.
      initLayout();
      sumLT.setCellRenderer(new LListCellRenderer());
   }

   /**
    * Get the name of the pane. This is used in the binding pane.
    */
   public String getName() {
      return catalog.getString("Grouping & Summary");
   }

   /**
    * Initialize layout of this pane.
    */
   protected void initLayout() {
      // The option pane is created before the group definition pane because GroupDefPane places
      // opPnl in its Option tab when it is constructed.
      opPnl = createOptionPane();
      Grid2Layout layout = new Grid2Layout();
      setLayout(layout);

      // The tree pane also creates ctree, which the command pane's setEnabled and the add
      // listeners read later.
      add(new TreePane(), layout.at(0, 0, 2, 1).setWeightY(0.7).setWeightX(0.5));
      add((cmdPnl = createCommandPane()), layout.at(0, 1, 2, 1).setWeightY(0.7).
         setWeightX(0));
      add((grpPnl = createGroupDefPane()), layout.at(0, 2, 1, 1).setWeightY(0.5).
         setWeightX(0.2));
      add((sumPnl = createSummaryDefPane()), layout.at(1, 2, 1, 1).setWeightY(0.5).
         setWeightX(0.2));
      sumLT.setUI(new FieldList.NoDragListUI());
      groupLT.setUI(new FieldList.NoDragListUI());
   }

   /**
    * Create the command pane used in this pane.
    */
   protected AbstractCommandPane createCommandPane() {
      // Subclasses can override these factory methods to supply other sub-panes; initLayout places
      // whatever they return in the same grid cells.
      return new CommandPane();
   }

   /**
    * Create the group definition pane.
    */
   protected AbstractGroupDefPane createGroupDefPane() {
      return new GroupDefPane();
   }

   /**
    * Create the summary definition pane.
    */
   protected AbstractSummaryDefPane createSummaryDefPane() {
      return new SummaryDefPane();
   }

   /**
    * Create the option pane.
    */
   protected OptionEditor createOptionPane() {
      return new OptionPane();
   }

   /**
    * Create an section option.
    */
   protected SectionOption createSectionOption() {
      return new SectionOption();
   }

   /**
    * Populate binding data into the content of this pane.
    */
   public void populate() {
      // The existing rows and maps are emptied first, so calling populate again replaces what is
      // shown instead of appending to it.
      clearAll();

      SummaryAttr summaryAttr = getBindingAttr().getSummaryAttr();

      // A crosstab summary is converted into a group form so the same editor can show it. Any
      // other attribute that is not a GroupAttr, including null, makes populate throw.
      if(summaryAttr instanceof CrosstabAttr) {
         summaryAttr = ((CrosstabAttr) summaryAttr).createGroupAttr();
      }
      else if(!(summaryAttr instanceof GroupAttr)) {
         throw new RuntimeException("Unsupported summary attr found: "+
                                    summaryAttr);
      }

      gattr = (GroupAttr) summaryAttr;
      BindingOption bindingOption = getBindingAttr().getBindingOption();

      // When the binding has no SectionOption, a default one from createSectionOption is used, and
      // update stores it back later.
      if(!(bindingOption instanceof SectionOption)) {
         bindingOption = createSectionOption();
      }

      option = (SectionOption) bindingOption;
      ColumnSelectionAttr columnSelectionAttr =
         getBindingAttr().getColumnSelectionAttr();

      // The steps run in order: the tree is rebuilt, group rows and aggregates are filled, and
      // button states are computed last, from the filled lists.
      initTree(getBindingAttr().getSourceAttr(), columnSelectionAttr);
      populateGroupColumns();
      populateAggregates();
      setEnabled();
   }

   /**
    * Clear everything in this pane.
    */
   protected void clearAll() {
      // Resetting lastGroup and lastSum to -1 means the next selection change finds no pending row
      // and commits nothing into a group or aggregate that no longer exists.
      groupMD.removeAllElements();
      sumMD.removeAllElements();
      groups.clear();
      sorts.clear();
      topns.clear();
      sums.clear();
      lastGroup = -1;
      lastSum = -1;
   }

   /**
    * Create the column tree.
    */
   protected void initTree(SourceAttr source, ColumnSelectionAttr table) {
      // The selection listener is detached while the tree is rebuilt, so intermediate model
      // changes do not call setEnabled. It is attached again at the end.
      ctree.removeTreeSelectionListener(selListener);
      ctree.removeAll();
      ctree.enableDnD();

      STree.Node root = createTreeNode(ctree, source, table);
      ctree.setModel(new DefaultTreeModel(root));

      // With a single table under the root, the whole tree is expanded; otherwise expand(2) is
      // used.
      if(ctree.getRoot().getChildCount() == 1) { // only one table
         ctree.expandAll();
      }
      else {
         ctree.expand(2);
      }

      ctree.addTreeSelectionListener(selListener);
   }

   /**
    * Return the group attr to be populated.
    */
   private GroupAttr getGroupAttr() {
      return gattr;
   }

   /**
    * Populate group columns.
    */
   protected void populateGroupColumns() {
      // Each stored group becomes one entry in groups and, through initGroupModel, one row per
      // column in groupMD, in stored order.
      GroupAttr attr = getGroupAttr();
      Field[] groupCols = attr.getGroups();

      for(int i = 0; i < groupCols.length; i++) {
         Field col = groupCols[i];

         groups.add(col);

         // set order and other info
         OrderInfo sinfo = attr.getGroupOrder(col);
         TopNInfo topN = attr.getTopN(col);

         // Groups with no stored order default to an ascending OrderInfo, and groups with no TopN
         // default to a fresh TopNInfo. This way sorts and topns hold an entry for every group.
         if (sinfo == null) {
            sinfo = new OrderInfo(OrderInfo.SORT_ASC);
         }

         if (topN == null) {
            topN = new TopNInfo();
         }

         sorts.put(col, sinfo);
         topns.put(col, topN);

         // populateOptions is a protected hook; here it reads only the summarize flag for the
         // group.
         populateOptions(col);
      }

      initGroupModel();
   }

   /**
    * Populate the options of a group field.
    */
   protected void populateOptions(Field col) {
      // The flag is read from gattr, so populate must have set gattr before this runs.
      sums.put(col, new Boolean(gattr.isSummarize(col)));
   }

   /**
    * Init group list model.
    */
   private void initGroupModel() {
      groupLT.removeListSelectionListener(groupListener);
      // A new model is built with one row per column of each CompositeField. A group of two
      // columns followed by a group of one gives three rows. The listener is detached so that
      // swapping models does not run the commit logic in groupListener.
      groupMD = new DefaultListModel<>();

      for(int i = 0; i < groups.size(); i++) {
         CompositeField gcol = (CompositeField) groups.get(i);

         for(int j = 0; j < gcol.getFieldCount(); j++) {
            Field sgcol = gcol.getField(j);

            groupMD.addElement(sgcol);
         }
      }

      groupLT.setModel(groupMD);

      groupLT.addListSelectionListener(groupListener);
   }

   /**
    * Populate aggregates.
    */
   protected void populateAggregates() {
      // Aggregates are listed in stored order. Their positions in sumMD are the numbers that
      // TopNInfo summary columns use, as syncTopN and SummaryMoveListener show.
      SummaryAttr attr = (SummaryAttr) getGroupAttr();
      AggregateField[] aggs = attr.getAggregates();

      for(int i = 0; i < aggs.length; i++) {
         sumMD.addElement(aggs[i]);
      }
   }

   /**
    * Update binding attributes.
    */
   protected boolean update(boolean table) {
      // Pending edits in the formula editor and the group editors are committed first. If either
      // fails verification, nothing is written and false is returned.
      if(!updateFormula(sumLT.getSelectedIndex())) {
         return false;
      }

      if(!updateGroup(groupLT.getSelectedIndices())) {
         return false;
      }

      // This local gattr hides the field and is built from scratch out of the working state, in
      // the order of the groups list.
      GroupAttr gattr = new GroupAttr();

      for(int i = 0; i < groups.size(); i++) {
         // Each group takes its sort and TopN from the maps; populateGroupColumns and addField put
         // both entries for every group they add.
         CompositeField group = (CompositeField) groups.get(i);
         OrderInfo sorting = (OrderInfo) sorts.get(group);
         TopNInfo topN = (TopNInfo) topns.get(group);

         gattr.addGroup(group);
         gattr.setGroupOrder(group, sorting);
         gattr.setTopN(group, topN);

         updateOptions(gattr, group);
      }

      // Aggregates are written in sumMD order, which is the order TopN column numbers refer to.
      for(int i = 0; i < sumMD.size(); i++) {
         gattr.addAggregate((AggregateField) sumMD.elementAt(i));
      }

      // The binding option is stored only when the summary attribute is accepted, and the result
      // of that second call becomes the result of update.
      if(getBindingAttr().setSummaryAttr(gattr, true)) {
         return getBindingAttr().setBindingOption(option);
      }

      return false;
   }

   /**
    * The summary option of group fields.
    */
   protected void updateOptions(GroupAttr attr, Field group) {
      // Copies the summarize flag from sums into the new attribute; this is the write-side
      // counterpart of populateOptions.
      attr.setSummarize(group, (Boolean) sums.get(group));
   }

   /**
    * Verify the validity of this pane.
    * @return true if content is valid, false otherwise.
    */
   public boolean verify(boolean table) {
      // Both the formula editor and the TopN editor must pass. The table argument is not used
      // here.
      if(!formulaPnl.verify()) {
         return false;
      }

      if(!topnPnl.verify()) {
         return false;
      }

      return true;
   }

   /**
    * Set component enabling state.
    */
   protected void setEnabled() {
      // Each sub-pane recomputes its own button and editor states from the current lists and
      // selections.
      grpPnl.setEnabled();
      sumPnl.setEnabled();
      cmdPnl.setEnabled();
   }

   /**
    * Update the group info of the specified row.
    */
   protected boolean updateGroup(int row) {
      // Wraps a single row, so a row of -1 or a row past the end finds no group, and the method
      // returns true without changes.
      return updateGroup(new int[] {row});
   }

   /**
    * Update the group info of rows in the <tt>indice</tt>.
    */
   private boolean updateGroup(int[] indice) {
      // findCols picks the group of the last valid index. TopN input is verified before anything
      // is written, so a bad value leaves the stored settings untouched.
      int idx = findCols(indice);

      if(idx != -1) {
         if(!topnPnl.verify()) {
            return false;
         }

         Field col = (Field) groups.get(idx);
         // The editors' current values replace the entries for the whole group that contains the
         // row, not just for that column.
         sorts.put(col, sortPnl.getOrderInfo());
         topns.put(col, topnPnl.getTopNInfo());
         opPnl.update(col);
      }

      return true;
   }

   /**
    * Populate the specified group.
    */
   private void populateGroup(int row) {
      // Loads the group's stored sort, TopN and option settings into the editors; sortPnl receives
      // the context before its populate call.
      int idx = findCols(new int[] { row });

      if(idx != -1) {
         CompositeField col = (CompositeField) groups.get(idx);
         OrderInfo sinfo = (OrderInfo) sorts.get(col);
         TopNInfo topN = (TopNInfo) topns.get(col);

         sortPnl.setContext(context);
         sortPnl.populate(sinfo, columns, col, getSourceAttr());
         topnPnl.populate(topN);
         opPnl.populate(col);
      }
   }

   /**
    * Update the formula info of the specified row.
    */
   protected boolean updateFormula(int row) {
      // A row outside sumMD, such as -1 when nothing was selected, has nothing to commit and
      // counts as success.
      if(row < 0 || row >= sumMD.size()) {
         return true;
      }

      if(!formulaPnl.verify()) {
         return false;
      }

      String formula = formulaPnl.getFormula();
      AggregateField col = (AggregateField) sumMD.getElementAt(row);
      // The formula is written into the AggregateField object held by sumMD, so update sees the
      // change without the list being rebuilt.
      col.setFormula(formula);

      return true;
   }

   /**
    * Populate the specified formula.
    */
   private void populateFormula(int row) {
      if(row >= 0 && row < sumMD.size()) {
         AggregateField col = (AggregateField) sumMD.getElementAt(row);
         // The column selection is passed to the formula editor only when a binding attribute
         // exists; the aggregate's type node is passed along with its formula.
         XTypeNode type = col.getTypeNode();

         if(getBindingAttr() != null) {
            ColumnSelectionAttr table = getBindingAttr().getColumnSelectionAttr();
            formulaPnl.setTable(table);
         }

         formulaPnl.setFormula(col.getFormula(), type);
      }
   }

   /**
    * Remove field from binding info.
    */
   protected void removeField(Field col) {
      // Removes the group from the ordered list and from the sort and summarize maps. Callers
      // remove its groupMD rows separately.
      sorts.remove(col);
      sums.remove(col);
      groups.remove(col);
   }

   /**
    * Add a group field.
    */
   protected void addField(Field col) {
      // A new group goes to the end of the order that update writes out, and its rows are appended
      // last in groupMD.
      groups.add(col);
      // A newly added group is ordered ascending, has no TopN, and is summarized.
      sorts.put(col, new OrderInfo(OrderInfo.SORT_ASC));
      topns.put(col, new TopNInfo());
      sums.put(col, new Boolean(true));
   }

   /**
    * Find a element in the group list model.
    * @param  idx the index in the list model.
    * @return index of the composite field (in the group arraylist )that
    *         contains the selected sub element.
    */
   protected int findCols(int[] idx) {
      // Indices are scanned from last to first, and the first one that maps to a group wins. For
      // selection [0, 3] with row 3 in group 1, the result is 1. Indices out of range, such as -1,
      // are skipped.
      for(int i = idx.length - 1; i >= 0; i--) {
         if(idx[i] >= 0 && idx[i] < groupMD.size()) {
            Field col = (Field) groupMD.elementAt(idx[i]);
            int row = findField(col);

            if(row != -1) {
               return row;
            }
         }
      }

      return -1;
   }

   /**
    * Find the row number that the field is contained in.
    * @param  field the specified column.
    * @return the row number that contains the field if found, -1 otherwise.
    */
   private int findField(Field field) {
      // Matching uses equals on each column of each group, so a field is found whether it is the
      // first or a later column of its composite group.
      for(int i = 0; i < groups.size(); i++) {
         Field gcol = (Field) groups.get(i);

         for(int j = 0; j < gcol.getFieldCount(); j++) {
            if(gcol.getField(j).equals(field)) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * Move selection in the field tree to next.
    */
   private void moveNext() {
      // After an add, the selection moves one row past the last selected row. Rows are tried in
      // turn until the tree keeps a selection, so rows that do not become selected are passed
      // over. If no such row remains, the tree is left with no selection.
      int[] idx = ctree.getSelectionRows();

      if(idx.length > 0) {
         idx[idx.length - 1]++;
         ctree.clearSelection();

         for(int i=idx[idx.length-1]; i<ctree.getRowCount() &&
             ctree.getSelectionCount() == 0; i++) {
            ctree.setSelectionRow(i);
         }
      }
   }

   /**
    * Check if the specified field is used in the summary list.
    */
   private boolean isFieldUsedInSummary(Field field) {
      // Compares each aggregate in sumMD with the field using the aggregate's equals.
      for(int i = 0; i < sumMD.size(); i++) {
         Field used = (Field) sumMD.elementAt(i);

         if(used.equals(field)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Check if the specified field is, at most, used once in the aggregate.
    */
   private boolean isSingleFieldInSummary(Field field) {
      // Counts matches across all aggregates. The result is true for zero or one match and false
      // for two or more.
      int found = 0;

      for(int i = 0; i < sumMD.size(); i++) {
         Field used = (Field) sumMD.elementAt(i);

         if(used.equals(field)) {
            found++;
         }
      }

      return found < 2 ? true : false; 
   }

   /**
    * Listener for enabling component in response to selection changes
    * in the tree.
    */
   TreeSelectionListener selListener = new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
         setEnabled();
      }
   };

   /**
    * Listener for enabling components in response to list selection changes.
    */
   protected ListSelectionListener groupListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         // Edits for the previously selected row are committed first. If they fail verification,
         // the old row is selected again with the listener detached, so this method is not
         // re-entered, and the editors keep the rejected input for correction.
         if(!updateGroup(lastGroup)) {
            groupLT.removeListSelectionListener(groupListener);
            groupLT.setSelectedIndex(lastGroup);
            groupLT.addListSelectionListener(groupListener);
            return;
         }

         // Selecting a group row clears the summary selection. That change runs sumListener, which
         // first commits any pending formula.
         lastGroup = groupLT.getSelectedIndex();

         if(lastGroup >= 0) {
            sumLT.clearSelection();
         }

         populateGroup(lastGroup);
         setEnabled();
      }
   };

   /**
    * Listener for updating formula in response to list selection changes.
    */
   protected ListSelectionListener sumListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         // Works like groupListener, for aggregates: the previous row's formula is committed, and
         // if that fails, the previous row is reselected with the listener detached.
         if(!updateFormula(lastSum)) {
            sumLT.removeListSelectionListener(sumListener);
            sumLT.setSelectedIndex(lastSum);
            sumLT.addListSelectionListener(sumListener);
            return;
         }

         lastSum = sumLT.getSelectedIndex();

         if(lastSum >= 0) {
            groupLT.clearSelection();
         }

         populateFormula(lastSum);
         setEnabled();
      }
   };

   /**
    * Return the listener for removing a group.
    */
   public ActionListener getRemoveGroupListener() {
      return rmGroupListener;
   }

   /**
    * Listener for removing a group.
    */
   ActionListener rmGroupListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // The listener is detached so that removing rows does not trigger commits for rows that
         // are being deleted.
         groupLT.removeListSelectionListener(groupListener);
         int[] idx = groupLT.getSelectedIndices();

         // Selected rows are handled from the bottom up, and each one removes its whole group. For
         // groups A(a1, a2) and B(b1) with rows 0 and 1 selected, row 1 removes A with start 0,
         // row 0 is then passed over, and only b1 is left.
         for(int i = idx.length - 1; i >= 0; i--) {
            int gidx = findCols(new int[] { idx[i] });

            if(gidx != -1) {
               CompositeField gcol = (CompositeField) groups.get(gidx);
               int start = groupMD.indexOf(gcol.getField(0));

               for(int j = 0; j < gcol.getFieldCount(); j++) {
                  groupMD.removeElement(gcol.getField(j));
               }

               removeField(gcol);
               // i steps back past the group's other selected rows, because those rows went
               // with the group.
               while(i > 0 && idx[i - 1] >= start) {
                  i--;
               }
            }
         }

         // lastGroup is reset before reselecting, so the listener writes no editor values into a
         // group that moved or was removed. The new selection is the first selected index if it
         // still exists, otherwise the last row. In the A/B example, index 0 now holds b1, so b1
         // is selected.
         lastGroup = -1;
         int sidx = idx.length > 0 && idx[0] < groupMD.size() ? idx[0] :
            groupMD.size() - 1;
         groupLT.addListSelectionListener(groupListener);
         groupLT.setSelectedIndex(sidx);
         setEnabled();
      }
   };

   /**
    * Return the listener for adding a group.
    */
   public ActionListener getAddGroupListener() {
      return addGroupListener;
   }

   /**
    * Add group fields.
    */
   private boolean addGroupFields(STree.Node[] nodes) {
      // Tree nodes carry a Node as user data. Those Nodes are unwrapped, and all their fields go
      // into one new group.
      Node[] fnodes = new Node[nodes.length];

      for(int i = 0; i < fnodes.length; i++) {
         fnodes[i] = (Node) nodes[i].getUserData();
      }

      return addGroupFields(fnodes);
   }

   /**
    * Add group fields.
    * @param fields the fields in each node.
    */
   private boolean addGroupFields(Field[] fields) {
      return addGroupFields(fields, true);
   }

   /**
    * single is true for Field arrays and false for node lists. With single false, a field used by
    * any aggregate is refused; with single true, it is refused only when two or more aggregates
    * use it. A refused field shows a message and returns false before groupMD or groups change.
    * Null or empty input adds nothing and reports success.
    */
   private boolean addGroupFields(Field[] fields, boolean single) {
      if(fields == null || fields.length == 0) {
         return true;
      }

      CompositeField field = new CompositeField();

      for(int j = 0; j < fields.length; j++) {
         Field fld = fields[j];

         if(!single) {
            if(isFieldUsedInSummary(fld)) {
               GuiTool.showMessageDialog(this, summary_msg);
               return false;
            }
         }
         else {
            if(!isSingleFieldInSummary(fld)) {
               GuiTool.showMessageDialog(this, summary_msg);
               return false;
            }
         }

         // fields should not exist in groups already
         if(findField(fld) >= 0) {
            GuiTool.showMessageDialog(this, group_msg);
            return false;
         }

         field.addField(fld);
      }

      // The new group's rows are appended after all existing rows, matching its position at the
      // end of groups.
      for(int j = 0; j < field.getFieldCount(); j++) {
         groupMD.addElement(field.getField(j));
      }

      addField(field);

      return true;
   }

   /**
    * Add group fields.
    * @param nodes the field nodes to add.
    */
   private boolean addGroupFields(Node[] nodes) {
      // Fields from every node are gathered into one array, so a selection of several nodes
      // becomes a single composite group.
      Vector fieldsvec = new Vector();

      for(int i = 0; i < nodes.length; i++) {
         Iterator fitr = nodes[i].getFields();

         while(fitr.hasNext()) {
            fieldsvec.add(fitr.next());
         }
      }

      Field[] fields = (Field[])
         fieldsvec.toArray(new Field[fieldsvec.size()]);
      return addGroupFields(fields, false);
   }

   /**
    * Listener for adding group fields.
    */
   ActionListener addGroupListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // After adding, the tree selection moves to the next row, so repeated clicks walk down
         // the tree.
         STree.Node[] nodes = ctree.getSelectedNodes();
         addGroupFields(nodes);
         moveNext();
         setEnabled();
      }
   };

   /**
    * Return the listener for removing a summary field.
    */
   public ActionListener getRemoveSummaryListener() {
      return rmSumListener;
   }

   /**
    * Sync topn summary field index based on summary cols removed.
    */
   private void syncTopN(int[] idx) {
      // Removed indices are applied from the highest down. A TopN that points at a removed
      // aggregate is reset to 0 with column -1, and one that points past it moves down by one.
      // Removing [1, 3] from five aggregates turns a TopN on column 4 into 3 and then 2, its new
      // place in the list [0, 2, 4].
      for(int i = idx.length - 1; i >= 0; i--) {
         Iterator iter = topns.values().iterator();

         while(iter.hasNext()) {
            TopNInfo topn = (TopNInfo) iter.next();

            if(topn.getTopNSummaryCol() == idx[i]) {
               topn.setTopN(0);
               topn.setTopNSummaryCol(-1);
            }
            else if(topn.getTopNSummaryCol() > idx[i]) {
               int sc = topn.getTopNSummaryCol();
               topn.setTopNSummaryCol(sc - 1);
            }
         }
      }
   }

   /**
    * Listener for removing a summary field.
    */
   ActionListener rmSumListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Rows are removed from the highest index down so that the lower indices stay valid, then
         // TopN references are renumbered with the same indices.
         sumLT.removeListSelectionListener(sumListener);
         int[] idx = sumLT.getSelectedIndices();

         for(int i = idx.length - 1; i >= 0; i--) {
            sumMD.removeElementAt(idx[i]);
         }

         syncTopN(idx);
         sumLT.addListSelectionListener(sumListener);
         // lastSum is cleared so that the reselection below does not commit editor text into a
         // different aggregate.
         lastSum = -1;
         
         // The next selection is the first removed index, or the row before it when the removal
         // reached the end. Removing rows 1 and 2 from three rows leaves one row; idx[0] then
         // equals the new size of 1, so row 0 is selected.
         if(sumMD.size() == 0) {
            sumLT.setSelectedIndex(-1);
         }
         else if(idx[0] == sumMD.size()) {
            sumLT.setSelectedIndex(idx[0] - 1);
         }
         else {
            sumLT.setSelectedIndex(idx[0]);
         }

         setEnabled();
      }
   };

   /**
    * Return the listener for adding a summary field.
    */
   public ActionListener getAddSummaryListener() {
      return addSumListener;
   }

   /**
    * Add summary fields.
    */
   private void addSummaryFields(STree.Node[] nodes) {
      // Each tree node's user data is unwrapped to a Node before its fields become aggregates.
      Node[] fnodes = new Node[nodes.length];

      for(int i = 0; i < fnodes.length; i++) {
         fnodes[i] = (Node) nodes[i].getUserData();
      }

      addSummaryFields(fnodes);
   }

   /**
    * Add summary fields.
    */
   private void addSummaryFields(Node[] nodes) {
      for(int i = 0; i < nodes.length; i++) {
         for(Iterator iter = nodes[i].getFields(); iter.hasNext();) {
            Field col = (Field) iter.next();

            // A column already used as a group is refused with a message, and processing stops
            // there. Aggregates added for earlier fields in the same call stay in the list.
            if(findField(col) >= 0) {
               GuiTool.showMessageDialog(this, group_msg);
               return;
            }

            sumMD.addElement(new AggregateField(col));
         }
      }
   }

   /**
    * Add summary fields.
    */
   private void addSummaryFields(Field[] fields) {
      // Unlike the node path, this adds one aggregate per field without checking the groups.
      for(int i = 0; i < fields.length; i++) {
         Field gcol = fields[i];

         sumMD.addElement(new AggregateField(gcol));
      }
   }

   /**
    * Listener for adding aggregate fields.
    */
   ActionListener addSumListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         STree.Node[] nodes = ctree.getSelectedNodes();
         addSummaryFields(nodes);
         moveNext();
         setEnabled();
      }
   };

   /**
    * Listener for selection change.
    */
   ItemListener sortedListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         setEnabled();
      }
   };

   /**
    * Summary move listener.
    */
   public class SummaryMoveListener implements ActionListener {
      /**
       * Constructor.
       */
      public SummaryMoveListener(int dir) {
         // dir is -1 to move up and 1 to move down. The up and down buttons are enabled only when
         // idx + dir stays inside the list.
         this.dir = dir;
      }

      /**
       * Called when this action is performed.
       */
      public void actionPerformed(ActionEvent e) {
         int idx = sumLT.getSelectedIndex();

         if(idx >= 0) {
            // The current formula is committed first; if it fails verification, nothing moves.
            if(!updateFormula(lastSum)) {
               return;
            }

            // swap row
            sumLT.removeListSelectionListener(sumListener);
            AggregateField a1 = (AggregateField) sumMD.elementAt(idx);
            AggregateField a2 = (AggregateField) sumMD.elementAt(idx+dir);
            sumMD.setElementAt(a1, idx+dir);
            sumMD.setElementAt(a2, idx);

            // update topn col num
            Iterator iter = topns.values().iterator();

            // TopN references follow the swap: a TopN on either swapped position now points at the
            // other one, so each still names the same aggregate.
            while(iter.hasNext()) {
               TopNInfo topn = (TopNInfo) iter.next();

               if(topn.getTopNSummaryCol() == idx + dir) {
                  topn.setTopNSummaryCol(idx);
               }
               else if(topn.getTopNSummaryCol() == idx) {
                  topn.setTopNSummaryCol(idx + dir);
               }
            }

            int row = idx + dir;
            // lastSum is cleared before reselecting, so sumListener finds nothing to commit and
            // just loads the moved aggregate's formula.
            lastSum = -1;
            sumLT.addListSelectionListener(sumListener);
            sumLT.setSelectedIndex(row);
         }
      }

      int dir = 1;
   }

   /**
    * Group move listener.
    */
   public class GroupMoveListener implements ActionListener {
      /**
       * Constructor.
       */
      public GroupMoveListener(int dir) {
         // dir is -1 for up and 1 for down; gidx below is the selected column's position inside
         // its composite group.
         this.dir = dir;
      }

      /**
       * Called when this action is performed.
       */
      public void actionPerformed(ActionEvent e) {
         int gidx = -1;
         int idx = groupLT.getSelectedIndex();

         if(idx < 0) {
            return;
         }

         int row = idx;
         Field f = (Field) groupMD.elementAt(idx);

         for(int i = 0; i < groups.size(); i++) {
            CompositeField gcol = (CompositeField) groups.get(i);

            gidx = -1;

            for(int j = 0; j < gcol.getFieldCount(); j++) {
               if(gcol.getField(j).equals(f)) {
                  gidx = j;
                  break;
               }
            }

            if(gidx < 0) {
               continue;
            }

            // At the edge of its group in the move direction, the whole group changes places with
            // its neighbour; otherwise the column swaps with the next column of the same group.
            // Enablement keeps a neighbour present: up needs a row above, so a first column that
            // moves up is never in the first group.
            if((dir > 0 && gidx == gcol.getFieldCount() - 1) ||
               (dir < 0 && gidx == 0))
            {
               // swap group
               if(!updateGroup(lastGroup)) {
                  return;
               }

               CompositeField col = (CompositeField) groups.get(i+dir);
               groups.set(i + dir, gcol);
               groups.set(i, col);

               // update select index
               row = idx + dir * col.getFieldCount();
               lastGroup = -1;
            }
            // move element
            else {
               // Only the column order inside the group changes, and the group's rows stay
               // together, so lastGroup still points into the same group and is left as is.
               Field field = gcol.getField(gidx + dir);
               gcol.setField(gidx + dir, gcol.getField(gidx));
               gcol.setField(gidx, field);

               // update select index
               row = idx + dir;
            }

            break;
         }

         // The model is rebuilt from groups so that row order reflects the move. Selecting the
         // moved column's row then runs groupListener, which loads its group.
         initGroupModel();
         groupLT.setSelectedIndex(row);
      }

      int dir = 1;
   }

   // colors used for display a group as a unit
   static final Color[] colors = { new Color(220, 220, 255),
      new Color(191, 199, 202), new Color(201, 223, 170),
      new Color(173, 114, 239), new Color(239, 114, 180),
      new Color(99, 111, 220), new Color(238, 179, 125),
      new Color(184, 227, 136) };

   /**
    * Listener for clearing all groups and aggregates.
    */
   ActionListener clearListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         clearAll();
      }
   };

   /**
    * Renderer for grouping columns.
    */
   protected ListCellRenderer groupRenderer = new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list,
         Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         Component comp = super.getListCellRendererComponent(list, value,
            index, isSelected, cellHasFocus);
         // ci counts only groups with more than one column, so each multi-column group takes the
         // next of the eight colors, wrapping after the eighth. Single-column groups keep the
         // default background. With groups A (one column), B (two) and C (three), B uses colors[0]
         // and C uses colors[1].
         int ci = 0;

         for(int i = 0; i < groups.size(); i++) {
            Field col = (Field) groups.get(i);

            for(int j = 0; j < col.getFieldCount(); j++) {
               if(col.getField(j).equals(value)) {
                  if(col.getFieldCount() > 1) {
                     Color color = colors[ci % colors.length];

                     if(isSelected) {
                        // A selected row of a colored group uses a darker shade of its group's
                        // color.
                        comp.setBackground(color.darker());
                     }
                     else {
                        comp.setBackground(color);
                     }
                  }

                  break;
               }
            }

            if(col.getFieldCount() > 1) {
               ci++;
            }
         }

         // The text is the field's toView form, in place of the default text; a null value shows
         // as empty.
         setText(value == null ? "" : ((Field) value).toView());

         return comp;
      }
   };

   /**
    * Draggable tree pane.
    */
   public class TreePane extends JPanel {
      /**
       * Constructor.
       */
      public TreePane() {
         this.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), 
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
         // The override makes the tree's compare ignore case.
         ctree = new DropTree() {
            protected int compare(String s1, String s2) {
               return s1.compareToIgnoreCase(s2);
            }
         };
         ctree.setSeparator(PATHSEP);
         // Several leaves can be selected at once: addGroupListener turns them into one group, and
         // addSumListener into one aggregate per column.
         ctree.setMultiSelect(true);
         ctree.setSelectLeafOnly(true);
         ctree.setName("Available Columns");

         setLayout(new BorderLayout(0, 2));

         JScrollPane cspane = new JScrollPane(ctree);
         cspane.setPreferredSize(new Dimension(200, 200));

         add(pnl, BorderLayout.NORTH);
         add(cspane, BorderLayout.CENTER);

         // ctree is assigned inside this constructor, so it stays null until initLayout has built
         // the tree pane.
         ctree.addTreeSelectionListener(selListener);
      }

      /**
       * Listener for expanding tree.
       */
      ActionListener expandListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            ctree.expandAll();
         }
      };

      /**
       * Listener for collapsing tree.
       */
      ActionListener collapseListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            ctree.collapse(ctree, ctree.getRoot());
         }
      };

      private JButton expandAllB;
      private JButton collapseAllB;
      private JPanel pnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 1));
   }

   /**
    * Abstract command pane.
    */
   public abstract class AbstractCommandPane extends JPanel {
      protected AbstractCommandPane() {
      }

      // enable components of this pane
      protected abstract void setEnabled();
   }

   /**
    * Pane that contains command buttons for managing group and aggregate lists.
    */
   class CommandPane extends AbstractCommandPane {
      /**
       * Constructor.
       */
      CommandPane() {
         // Image loading and button setup are wrapped so that a failure is logged through
         // ReportLog instead of escaping the constructor.
         try {
            rmGrpB = new JButton(new ImageIcon(
               getClass().getResource(lgif)));
            addGrpB = new JButton(new ImageIcon(
               getClass().getResource(rgif)));
            rmSumB = new JButton(new ImageIcon(
               getClass().getResource(lgif)));
            addSumB = new JButton(new ImageIcon(
               getClass().getResource(rgif)));
            clearAllB = new JButton(new ImageIcon(
               getClass().getResource(agif)));
            rmGrpB.setName("RemoveGroupB");
            addGrpB.setName("AddGroupB");
            rmSumB.setName("RemoveSumB");
            addSumB.setName("AddSumB");
            clearAllB.setName("ClearAllB");
            rmGrpB.setToolTipText(catalog.getString("Remove Group"));
            addGrpB.setToolTipText(catalog.getString("Add Group"));
            rmSumB.setToolTipText(catalog.getString("Remove Summary"));
            addSumB.setToolTipText(catalog.getString("Add Summary"));
            clearAllB.setToolTipText(catalog.getString("Clear All"));
            rmGrpB.setPreferredSize(new Dimension(25, 25));
            addGrpB.setPreferredSize(new Dimension(25, 25));
            rmSumB.setPreferredSize(new Dimension(25, 25));
            addSumB.setPreferredSize(new Dimension(25, 25));
            clearAllB.setPreferredSize(new Dimension(25, 25));
            rmGrpB.setBorder(null);
            addGrpB.setBorder(null);
            rmSumB.setBorder(null);
            addSumB.setBorder(null);
            clearAllB.setBorder(null);
         } 
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         JPanel addGrpPnl = new JPanel();
         addGrpPnl.setLayout(new VFlowLayout(VFlowLayout.TOP, 15, 8));
         addGrpPnl.add(addGrpB);
         addGrpPnl.add(rmGrpB);

         JPanel clearPnl = new JPanel();
         clearPnl.setLayout(new VFlowLayout(VFlowLayout.TOP, 15, 1));
         clearPnl.add(clearAllB);

         JPanel addSumPnl = new JPanel();
         addSumPnl.setLayout (new VFlowLayout(VFlowLayout.TOP, 15, 8));
         addSumPnl.add(addSumB);
         addSumPnl.add(rmSumB);

         Grid2Layout layout = new Grid2Layout(new Insets(0, 0, 0, 0));
         setLayout(layout);

         Insets sbt = new Insets(0, 2, 0, 2);
         add(addGrpPnl, layout.at(0, 0, 1, 1).
            setWeightY(0.4).setWeightX(0));
         add(clearPnl, layout.at(1, 0, 1, 1).
            setWeightY(0.2).setWeightX(0));
         add(addSumPnl, layout.at(2, 0, 1, 1).
            setWeightY(0.3).setWeightX(0));

         // Each button is wired to the listener fields on GroupPane, the same objects the public
         // getters return.
         rmGrpB.addActionListener(rmGroupListener);
         addGrpB.addActionListener(addGroupListener);
         rmSumB.addActionListener(rmSumListener);
         addSumB.addActionListener(addSumListener);
         clearAllB.addActionListener(clearListener);
      }

      /**
       * Set buttons enablement.
       */
      protected void setEnabled() {
         // The remove buttons need a selected row in their list, the add buttons need a selected
         // tree node, and Clear All needs at least one row in either list.
         boolean grpEnabled = groupMD.size() > 0 &&
            groupLT.getSelectedIndex() >= 0;
         boolean sumEnabled = sumMD.size() > 0 &&
            sumLT.getSelectedIndex() >= 0;
         boolean treeEnabled = ctree.getSelectedNode() != null;
         rmGrpB.setEnabled(grpEnabled);
         addGrpB.setEnabled(treeEnabled);
         rmSumB.setEnabled(sumEnabled);
         addSumB.setEnabled(treeEnabled);
         clearAllB.setEnabled(groupMD.size() > 0 || sumMD.size() > 0);
      }

      private JButton addGrpB;
      private JButton rmGrpB;
      private JButton addSumB;
      private JButton rmSumB;
      private JButton clearAllB;
   }

   /**
    * Abstract group definition pane.
    */
   public abstract class AbstractGroupDefPane extends JPanel {
      protected AbstractGroupDefPane() {
      }

      // enable components of this pane
      protected abstract void setEnabled();
   }

   /**
    * Group definition pane.
    */
   class GroupDefPane extends AbstractGroupDefPane {
      /**
       * Constructor.
       */
      GroupDefPane() {
         this.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), 
            catalog.getString("Grouping")));

         try {
            upGrpB = new JButton(new ImageIcon(
               getClass().getResource(supgif)));
            downGrpB = new JButton(new ImageIcon(
               getClass().getResource(sdowngif)));
            upGrpB.setName("UpGroupB");
            downGrpB.setName("DownGroupB");
            upGrpB.setToolTipText(catalog.getString("Move Group Up"));
            downGrpB.setToolTipText(catalog.getString("Move Group Down"));
            upGrpB.setPreferredSize(new Dimension(16, 16));
            downGrpB.setPreferredSize(new Dimension(16, 16));
            upGrpB.setBorder(null);
            downGrpB.setBorder(null);
         } 
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         JScrollPane gspane = new JScrollPane(groupLT);
         groupLT.setName("Group List");
         gspane.setPreferredSize(new Dimension(180, 50));

         JPanel opLine = new JPanel();
         opLine.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 0));
         opLine.add(upGrpB);
         opLine.add(downGrpB);

         JTabbedPane sortTab = new JTabbedPane();
         JPanel sortPnl2 = new JPanel(new BorderLayout());
         JPanel topnPnl2 = new JPanel(new BorderLayout());
         JPanel opPnl2 = new JPanel(new BorderLayout());
         sortPnl2.add(sortPnl, BorderLayout.NORTH);
         topnPnl2.add(topnPnl, BorderLayout.NORTH);
         opPnl2.add(opPnl, BorderLayout.NORTH);
         sortTab.add(catalog.getString("Sort"), sortPnl2);
         sortTab.add(catalog.getString("TopN"), topnPnl2);
         sortTab.add(catalog.getString("Option"), opPnl2);
         sortTab.setName("SortTab");
         // Switching tabs commits the selected group's sort, TopN and option editors into the
         // maps, so values entered in one tab are kept when another tab is shown.
         sortTab.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
               updateGroup(lastGroup);
               setEnabled();
            }
         });

         // The formula editor takes the tab pane's preferred width and keeps its own height, so
         // the group and summary editors have the same width.
         Dimension dim = formulaPnl.getPreferredSize();
         dim.width = sortTab.getPreferredSize().width;
         formulaPnl.setPreferredSize(dim);

         setLayout(new BorderLayout(1, 1));
         JPanel pan1 = new JPanel();
         JPanel pan2 = new JPanel();
         pan1.setLayout(new BorderLayout(1, 1));
         pan2.setLayout(new BorderLayout(1, 1));
         pan1.add(opLine, BorderLayout.NORTH);
         pan1.add(gspane, BorderLayout.CENTER);
         // The strut matches the button row's height, so the tabs start level with the list.
         pan2.add(Box.createVerticalStrut(opLine.getPreferredSize().height), BorderLayout.NORTH);
         pan2.add(sortTab, BorderLayout.CENTER);
         add(pan1, BorderLayout.CENTER);
         add(pan2, BorderLayout.EAST);

         groupLT.setCellRenderer(groupRenderer);
         upGrpB.addActionListener(new GroupMoveListener(-1));
         downGrpB.addActionListener(new GroupMoveListener(1));
         groupLT.addListSelectionListener(groupListener);
      }

      /**
       * Set buttons enablement.
       */
      protected void setEnabled() {
         int idx = groupLT.getSelectedIndex();
         boolean en = groupMD.size() > 0 && idx >= 0;
         Field grp = idx >= 0 ? (Field) groupMD.elementAt(idx) : null;

         sortPnl.setEnabled(en);
         opPnl.setEnabled(en);

         // TopN follows the summarize flag stored for the row's group, and is enabled when no flag
         // is stored. The second argument is true only for the last row.
         if(grp != null) {
            // findCols maps the row to its group, so the summarize flag is read per group rather
            // than per column.
            int gidx = findCols(new int[] {idx});
            Boolean summ = gidx >= 0 ? (Boolean) sums.get(groups.get(gidx)) : null;

            if(summ != null) {
               topnPnl.setEnabled(summ.booleanValue(),
                                  idx == groupMD.size() - 1);
            }
            else {
               topnPnl.setEnabled(true, idx == groupMD.size() - 1);
            }
         }
         else {
            topnPnl.setEnabled(false);
         }

         // Up needs a row above the selection and down needs a row below it.
         upGrpB.setEnabled(en && idx > 0);
         downGrpB.setEnabled(en && idx < groupMD.size() - 1);
      }

      private JButton upGrpB;
      private JButton downGrpB;
   }

   /**
    * Option pane.
    */
   public abstract class OptionEditor extends JPanel {
      OptionEditor() {
      }

      // populate option
      abstract void populate(Field group);
      // update option
      abstract void update(Field group);
      // set component enabled state
      abstract void setEnabled();
   }

   /**
    * Option pane.
    */
   class OptionPane extends OptionEditor {
      OptionPane() {
         setLayout(new VFlowLayout(VFlowLayout.TOP, 10, 0));
         add(sumCB);
         sumCB.setName("Summarize Group");
      }

      void populate(Field group) {
         Boolean summ = (Boolean) sums.get(group);
         // Reads the flag stored in sums for this group; populateOptions and addField store one
         // for each group they add.
         sumCB.setSelected(summ);
      }

      void update(Field group) {
         // Writes the checkbox state into sums; update later copies it into the GroupAttr through
         // updateOptions.
         sums.put(group, new Boolean(sumCB.isSelected()));
      }

      /**
       * This overrides JComponent.setEnabled(boolean), which GroupDefPane calls with its own flag.
       * The argument is ignored, and the state is recomputed from the group list selection.
       */
      public void setEnabled(boolean table) {
         boolean en = groupMD.size() > 0 && groupLT.getSelectedIndex() >= 0;
         sumCB.setEnabled(en);
      }

      void setEnabled() {
         boolean en = groupMD.size() > 0 && groupLT.getSelectedIndex() >= 0;
         sumCB.setEnabled(en);
      }

      private JCheckBox sumCB = new JCheckBox(
         catalog.getString("Summarize Group"));
   }

   /**
    * Abstract list pane for managing summary list.
    */
   public abstract class AbstractSummaryDefPane extends JPanel {
      protected AbstractSummaryDefPane() {
      }

      // enable components of this pane
      protected abstract void setEnabled();
   }

   /**
    * List pane for managing summary list.
    */
   class SummaryDefPane extends AbstractSummaryDefPane {
      /**
       * Constructor.
       */
      SummaryDefPane() {
         try {
            upB = new JButton(new ImageIcon(
               getClass().getResource(supgif)));
            downB = new JButton(new ImageIcon(
               getClass().getResource(sdowngif)));
            upB.setName("UpSummaryB");
            downB.setName("DownSummaryB");
            upB.setToolTipText(catalog.getString("Move Summary Up"));
            downB.setToolTipText(catalog.getString("Move Summary Down"));
            upB.setPreferredSize(new Dimension(16, 16));
            downB.setPreferredSize(new Dimension(16, 16));
            upB.setBorder(null);
            downB.setBorder(null);
         } 
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         this.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), 
            catalog.getString("Summary")));
         JPanel pline = new JPanel();
         pline.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 0));
         JScrollPane gspane = new JScrollPane(sumLT);
         sumLT.setName("Summary List");
         gspane.setPreferredSize(new Dimension(180, 100));

         setLayout(new BorderLayout(1, 1));
         JPanel pan1 = new JPanel();
         JPanel pan2 = new JPanel();
         pan1.setLayout(new BorderLayout(1, 1));
         pan2.setLayout(new BorderLayout(1, 1));
         pan1.add(pline, BorderLayout.NORTH);
         pan1.add(gspane, BorderLayout.CENTER);
         pan2.add(Box.createVerticalStrut(pline.getPreferredSize().height), BorderLayout.NORTH);
         pan2.add(formulaPnl, BorderLayout.CENTER);
         add(pan1, BorderLayout.CENTER);
         add(pan2, BorderLayout.EAST);

         // The up and down buttons move the selected aggregate by one position through
         // SummaryMoveListener.
         upB.addActionListener(new SummaryMoveListener(-1));
         downB.addActionListener(new SummaryMoveListener(1));
         sumLT.addListSelectionListener(sumListener);
      }

      /**
       * Set buttons enablement.
       */
      protected void setEnabled() {
         int idx = sumLT.getSelectedIndex();
         boolean en = sumMD.size() > 0 && idx >= 0;
         // The formula editor is enabled while an aggregate is selected, and it also receives the
         // current number of groups.
         formulaPnl.setEnabled(idx >= 0, groups.size());

         upB.setEnabled(en && idx > 0);
         downB.setEnabled(en && idx < sumMD.size() - 1);
      }

      private JButton upB;
      private JButton downB;
   }

   /**
    * Renderer for list cells.
    */
   private class LListCellRenderer extends DefaultListCellRenderer {
      /**
       * getListCellRendererComponent.
       */
      public Component getListCellRendererComponent(JList list, Object value,
         int index, boolean isSelected, boolean cellHasFocus)
      {
         super.getListCellRendererComponent(list, value, index, isSelected, 
            cellHasFocus);
         // Shows each row by the field's toView text instead of the default text.
         setText(((Field) value).toView());

         return this;
      }
   }

   /**
    * Classpath resource paths for the button images, resolved through getClass().getResource in
    * the sub-pane constructors.
    */
   static String agif = "/fendato/report/design/images/leftallarrow.gif";
   static String lgif = "/fendato/report/design/images/leftarrow.gif";
   static String rgif = "/fendato/report/design/images/rightarrow.gif";
   static String supgif = "/fendato/report/design/images/small_uparrow.gif";
   static String sdowngif = "/fendato/report/design/images/small_downarrow.gif";

   /**
    * The GroupAttr read by the last populate. update builds a new attribute instead of editing
    * this one.
    */
   protected GroupAttr gattr; 
   /**
    * The SectionOption set by populate. update writes it back only after the summary attribute has
    * been accepted.
    */
   protected SectionOption option;
   /**
    * The list order is the group order that update writes, and groupMD lists each group's columns
    * together in the same order.
    */
   protected ArrayList groups = new ArrayList(); // group fields (CompositeField)
   protected HashMap sorts = new HashMap(); // group col : OrderInfo
   protected HashMap topns = new HashMap(); // group col : TopNInfo
   protected HashMap sums = new HashMap(); // group col : Boolean (summarize)
   /**
    * One row per column of every group. initGroupModel replaces this model object with a new one.
    */
   protected DefaultListModel groupMD = new DefaultListModel();
   /**
    * Aggregates in display order. TopNInfo summary column numbers are positions in this list, and
    * topnPnl is constructed over it.
    */
   protected DefaultListModel sumMD = new DefaultListModel();

   /**
    * addNodes accepts a list of Field or Node items. Only the first item's type is checked to
    * choose the path, and either path adds all items as one new group.
    */
   protected JList groupLT = new FieldList(groupMD) {
      public boolean addNodes(List list) {
         if(list.size() == 0) {
            return true;
         }

         boolean result = true;

         if(list.get(0) instanceof Field) {
            result = addGroupFields((Field[]) list.toArray(new Field[list.size()]));
         }
         else {
            result = addGroupFields((Node[]) list.toArray(new Node[list.size()]));
         }

         GroupPane.this.setEnabled();
         return result;
      }

      // Removes the whole group that contains the row, not just that column. The listener is
      // detached and lastGroup cleared, so no edits are committed to the removed group.
      public void remove(int idx) {
         if(idx < 0 || idx >= groupMD.size()) {
            return;
         }

         Field col = (Field) groupMD.get(idx);
         int gidx = findField(col);

         if(gidx < 0) {
            return;
         }

         lastGroup = -1;

         groupLT.removeListSelectionListener(groupListener);
         Field gcol = (Field) groups.get(gidx);

         for(int j = 0; j < gcol.getFieldCount(); j++) {
            groupMD.removeElement(gcol.getField(j));
         }

         removeField(gcol);

         groupLT.addListSelectionListener(groupListener);
         GroupPane.this.setEnabled();
      }
   };
   protected JList sumLT = new FieldList(sumMD) {
      // Aggregates are added one per column. The result is true even when the node path stops at a
      // column that is already a group.
      public boolean addNodes(List list) {
         if(list.size() == 0) {
            return true;
         }

         if(list.get(0) instanceof Field) {
            addSummaryFields((Field[]) list.toArray(new Field[list.size()]));
         }
         else {
            addSummaryFields((Node[]) list.toArray(new Node[list.size()]));
         }

         return true;
      }

      // Removes one aggregate and renumbers TopN references the same way the remove button does.
      public void remove(int idx) {
         if(idx < 0 || idx >= sumMD.size()) {
            return;
         }

         lastSum = -1;
         sumMD.remove(idx);
         syncTopN(new int[] { idx });
      }
   };

   private Catalog catalog = Catalog.getCatalog();
   
   /**
    * group_msg is shown when a column is already in a group; summary_msg is shown when the
    * column's use in the summary blocks grouping it.
    */
   private final String group_msg = 
      catalog.getString("designer.binding.group.colUsedInGroup");
   private final String summary_msg = 
      catalog.getString("designer.binding.group.colUsedInSummary");
   /**
    * Each formula edit is committed to the selected aggregate as soon as verify passes, and
    * topnPnl is repainted. Text that fails verification stays in the editor and is not written.
    */
   protected FormulaPane formulaPnl = new FormulaPane() {
      protected void formulaChanged() {
         super.formulaChanged();

         if(GroupPane.this != null) {
            int idx = sumLT.getSelectedIndex();

            if(idx >= 0 && verify(false)) {
               updateFormula(idx);
               topnPnl.repaint();
            }
         }
      }
   };

   protected DropTree ctree; // column tree
   protected SortPane sortPnl = new SortPane();
   /**
    * Receives sumMD, the list whose positions the TopN column numbers use.
    */
   protected TopNPane topnPnl = new TopNPane(sumMD);
   protected OptionEditor opPnl;

   protected AbstractCommandPane cmdPnl;
   protected AbstractGroupDefPane grpPnl;
   protected AbstractSummaryDefPane sumPnl;

   /**
    * The row last loaded into the group editors, or -1 for none; groupListener and the move and
    * tab handlers commit to this row before the selection changes.
    */
   private int lastGroup = -1;
   /**
    * Plays the same role for sumLT and the formula editor.
    */
   private int lastSum = -1;
}
