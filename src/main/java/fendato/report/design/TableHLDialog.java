/*
 * Edits per-column highlight groups of a table element in a modal dialog. A list on the left holds
 * an "all cells" entry plus one entry per non-null header in row 0 of the element's table, and one
 * shared HighlightPane on the right edits the group of the selected entry. Groups live in a
 * name-keyed map filled from the element's existing filter at construction. Each selection change
 * first flushes the pane with update() and then repoints it with populate(). OK builds a fresh
 * HighlightAttr from the map and sets it on the element, while Cancel only disposes.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.TableLens;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.HighlightAttr;
import fendato.report.ReportLog;
import fendato.report.internal.TableXElement;
import fendato.report.internal.Util;
import fendato.report.internal.binding.CrosstabSummaryInfo;
import fendato.uql.schema.StringType;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * TableHLDialog lets user set highlight for table elements
 */
public class TableHLDialog extends JDialog {
   /**
    * Swing fires this when the selection is cleared as well as when an entry is picked. A cleared
    * selection (index -1) is forced back to the current entry, and that re-selection fires again
    * with an unchanged index, so the second branch skips it.
    */
   ListSelectionListener colSelectionListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         if(colLT.getSelectedIndex() < 0) {
            colLT.setSelectedIndex(selectedCol);
            return;
         }

         if(colLT.getSelectedIndex() != selectedCol) {
            prevSelected = selectedCol;
            // Must run before selectedCol and selectedValue move on, so the pane's edits are
            // flushed while it still shows the old column's group.
            update(); // save previous update
            selectedCol = colLT.getSelectedIndex();
            selectedValue = (String) colLT.getSelectedValue();

            populate();
         }
      }
   };

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         update(); // save previous update
         // A new attr is built rather than editing the old one, so the stored filter holds exactly
         // the keys of groups; a group the old filter kept for a name no longer listed is dropped.
         attr = new HighlightAttr();

         Enumeration enumeration = groups.keys();

         while(enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            attr.setHighlightGroup(key, (HighlightGroup) groups.get(key));
         }

         elem.setHighlightFilter(attr);
         dispose();
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         dispose();
      }
   };

   DefaultListModel colMD = new DefaultListModel();
   JList colLT;
   JButton okB = new JButton(Catalog.getString("Ok"));
   JButton cancelB = new JButton(Catalog.getString("Cancel"));
   HighlightPane hlPane = new HighlightPane(2);
   HighlightAttr attr;
   /**
    * Maps a column name to its HighlightGroup, one key per list entry, filled by addColumn; list
    * entries with the same name share one key, and the later put wins.
    */
   Hashtable groups = new Hashtable();
   TableXElement elem;
   /**
    * selectedCol is the list index shown in the pane, and selectedValue is its name, which is the
    * key used in groups.
    */
   int selectedCol;
   int prevSelected;
   String selectedValue;

   public TableHLDialog(Frame parent, ReportElement element) {
      super(parent);
      setTitle(Catalog.getString("Table Highlight"));
      elem = (TableXElement) element;
      // A null filter is replaced by an empty one so addColumn can look groups up without null
      // checks.
      attr = elem.getHighlightFilter();

      if(attr == null) {
         attr = new HighlightAttr();
      }

      colLT = new JList(colMD);
      Container cp = new JPanel();
      cp.setLayout(new BorderLayout());
      cp.add(new JLabel(Catalog.getString("Columns") + ":"), BorderLayout.NORTH);
      JScrollPane scrollComp = new JScrollPane(colLT);
      scrollComp.setPreferredSize(new Dimension(100, 260));
      cp.add(scrollComp, BorderLayout.CENTER);
      getContentPane().add(cp, BorderLayout.WEST);
      getContentPane().add(hlPane, BorderLayout.CENTER);
      Container cp2 = new JPanel();
      cp2.add(okB);
      cp2.add(new JLabel("     "));
      cp2.add(cancelB);
      getContentPane().add(cp2, BorderLayout.SOUTH);

      colLT.addListSelectionListener(colSelectionListener);
      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);

      // initColLT must precede populate, since it sets selectedValue and fills the groups map that
      // populate reads.
      initColLT();
      populate();
   }

   /**
    * show the dialog
    * @param parent Component class
    * @param element TableElement class
    */
   public static boolean show(Component parent, ReportElement element) {
      // Returns false only for the wrong element type; once a dialog is shown, true is returned
      // whether the user pressed OK or Cancel.
      if(!(element instanceof TableXElement)) {
         ReportLog.print("Error: Table Highlight Dialog is called by an " +
                         "element different from TableElement!");
         return false;
      }

      Frame f = Common2D.findFrame(parent);
      Dialog d = new TableHLDialog(f, element);
      d.setModal(true);
      Tool.show(d);
      return true;
   }

   /**
    * Populate data to the dialog.
    */
   public void populate() {
      // selectedValue keys the map; for the first entry it is the all-cells name added in
      // initColLT.
      hlPane.setHighlightGroup((HighlightGroup) groups.get(selectedValue));
      setDataType(selectedCol);
      hlPane.populate();
   }

   /**
    * List index 0 is "all cells" and never reaches the table. Other indexes map, in order, to the
    * table columns with a non-null header. Out-of-range indexes fall back to the String type.
    */
   private void setDataType(int col) {
      TableLens table = elem.getTable();

      // list index 0 is "all cells" and maps to no table column
      col = col > 0 ? toTableCol(table, col) : -1;

      if(col < 0) {
         // The String class is looked up once and cached in the static stringClass; the pane
         // receives its toString() form.
         hlPane.setDataType((stringClass == null ?
            (stringClass = classForName("java.lang.String")) : stringClass).toString());
         hlPane.setTypeNode(new StringType());
      }
      else {
         hlPane.setDataType(table.getColType(col).toString());
         hlPane.setTypeNode(Util.createTypeNode(table, getColName(table, col)));
      }
   }

   /**
    * Save the highlight pane settings to the current group.
    */
   public void update() {
      hlPane.update();
   }

   /**
    * Initialize the column list.
    */
   private void initColLT() {
      TableLens table = elem.getTable();
      addColumn("__ALL CELLS__");

      // In the crosstab case, or with no table, the list holds only the all-cells entry, so every
      // edit applies to that single group.
      if(table != null && !(elem.getSummaryInfo() instanceof CrosstabSummaryInfo)) {
         for(int i = 0; i < table.getColCount(); i++) {
            addColumn(getColName(table, i));
         }
      }

      // The listener is already attached, so selecting index 0 fires it once; it finds selectedCol
      // already 0 and does nothing.
      selectedCol = prevSelected = 0;
      colLT.setSelectedIndex(selectedCol);
      selectedValue = (String) colLT.getSelectedValue();
   }

   private void addColumn(String colName) {
      // A null header is skipped, which keeps list indexes in step with toTableCol, since it skips
      // the same columns.
      if(colName != null) {
         colMD.addElement(colName);
         HighlightGroup group = attr.getHighlightGroup(colName);
         // The pane edits these map entries, and the element sees them only when OK builds and
         // sets a new filter.
         groups.put(colName, (group == null) ? new HighlightGroup() : (HighlightGroup)group.clone());
      }
   }

   private String getColName(TableLens table, int col) {
      // Row 0 is read as the header row, and a column index past the end yields null instead of an
      // out-of-range read.
      Object val = col < table.getColCount() ? table.getObject(0, col) : null;
      return val == null ? null : val.toString();
   }

   /**
    * Maps a list index to the table column of that entry, or -1 if there is none.
    */
   private int toTableCol(TableLens table, int idx) {
      for(int i = 0; i < table.getColCount(); i++) {
         // idx drops by one per non-null header and reaches 0 on the idx-th such column. For
         // headers A, null, B and idx 2: i=0 leaves 1, i=1 is skipped, and i=2 returns 2.
         if(getColName(table, i) != null && --idx == 0) {
            return i;
         }
      }

      return -1;
   }

   static Class stringClass;

   static Class classForName(String classname) {
      try {
         // The checked ClassNotFoundException is rethrown as an unchecked error, so setDataType
         // needs no try block.
         return Class.forName(classname);
      }
      catch(ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
