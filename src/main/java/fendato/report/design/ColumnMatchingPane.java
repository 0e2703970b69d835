/*
 * Provides a Swing editor for pairing columns of a source table element with columns of a target
 * table element, keeping the pairs in a ColumnMatching. Source columns and target columns are
 * listed side by side and padded with blank rows so that each matched pair sits on the same row. A
 * narrow strip between the lists draws dashed links for every entry. Match adds an entry from the
 * current selections, and Exact Match replaces all entries with a one-to-one pairing by position;
 * each change rebuilds both lists from the tables and the mapping. The two lists scroll together.
 */
package fendato.report.design;

import fendato.report.ColumnMatching;
import fendato.report.StyleConstants;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.internal.Common;
import fendato.report.internal.TableElementDef;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ColumnMatchingPane extends JPanel {
   /** Constructor.
    */
   public ColumnMatchingPane() {
      setLayout(new BorderLayout(5, 2));
      setBorder(new TitledBorder(catalog.getString("Column Matching")));

      add(listPane, BorderLayout.CENTER);

      CommandPanel buttonPane = new CommandPanel();

      buttonPane.add(exactMatchB);
      buttonPane.add(matchB);

      exactMatchB.setName("ExactMatch");
      matchB.setName("Match");

      add(buttonPane, BorderLayout.SOUTH);

      // The listener fields are declared further down, but all field initializers run before this
      // constructor body, so both listeners already exist here.
      exactMatchB.addActionListener(exactMatchListener);
      matchB.addActionListener(matchListener);
   }

   /** Set the source table element.
    */
   public void setSourceElement(TableElement source) {
      // A TableElement that is not a TableElementDef fails this cast with a ClassCastException;
      // populate stays a no-op until the target is also set.
      this.source = (TableElementDef) source;

      populate();
   }

   /** Set the target table element.
    */
   public void setTargetElement(TableElement target) {
      this.target = (TableElementDef) target;

      populate();
   }

   /** Set the column matching info.
    */
   public void setColumnMatching(ColumnMatching mapping) {
      // Edits made in the pane go to this copy, so the caller's object is left unchanged.
      this.mapping = (ColumnMatching) mapping.clone();
      populate();
   }

   /** Get the current column matching.
    */
   public ColumnMatching getColumnMatching() {
      // Returns the working copy itself rather than a new one, so later edits in the pane show
      // through the returned object.
      return mapping;
   }

   /** Populate source and target columns
    */
   public void populate() {
      // The mapping starts as an empty ColumnMatching, so in practice the lists fill only once
      // both source and target have been set.
      if(source == null || target == null || mapping == null) {
         return;
      }

      listPane.populate();
   }

   /** Verify all source columns are matched.
    */
   public boolean verify() {
      // Counts how many source columns all entries cover together; for example, entries with 1, 2
      // and 1 source columns total 4, which passes only when the source table has 4 columns.
      int columnTotal = 0;

      for(int i = 0; i < mapping.getEntryCount(); i++) {
         columnTotal += mapping.getColumns(i).length;
      }

      if(columnTotal != listPane.leftMD.getColumnCount()) {
         GuiTool.showMessageDialog(this, catalog.getString(
            "designer.common.design.allColMatch"));
         return false;
      }

      return true;
   }

   /**
    * Enable/disable the pane.
    */
   @Override
   public void setEnabled(boolean b) {
      super.setEnabled(b);
      listPane.setEnabled(b);
      exactMatchB.setEnabled(b);
      matchB.setEnabled(b);

      // After the blanket change, the buttons are narrowed to the states allowed by the current
      // selections and column counts.
      setEnabled();
   }

   /**
    * Match needs a selection in both lists, and Exact Match needs equal column counts; nothing
    * changes while the pane is disabled.
    */
   private void setEnabled() {
      if(isEnabled()) {
         matchB.setEnabled(listPane.isSelectionValid());
         exactMatchB.setEnabled(listPane.isEqualColumns());
      }
   }

   /** Line up two list models with blank entries.
    */
   public void lineUpLists(ColumnModel leftMD, ColumnModel rightMD) {
      // Entries are handled in order and positions are searched again each time, so blanks
      // inserted for earlier entries are taken into account for later ones. Each entry is aligned
      // by the first source column and the first target column it lists; a column that is not
      // found (index -1) causes no insertion.
      for(int i = 0; i < mapping.getEntryCount(); i++) {
         int[] idxs = mapping.getColumns(i);
         int[] tidxs = mapping.getTargetColumns(i);
         int idx = leftMD.getIndex(idxs[0]);
         int tidx = rightMD.getIndex(tidxs[0]);

         // For example, source column 3 at row 3 matched to target column 1 at row 1 inserts 2
         // blanks at right row 1, moving the target to row 3.
         if(idx > tidx && tidx >= 0) {
            for(int j = 0; j < idx - tidx; j++) {
               rightMD.insertElementAt(" ", tidx);
            }
         }
         else if(idx < tidx && idx >= 0) {
            for(int j = 0; j < tidx - idx; j++) {
               leftMD.insertElementAt(" ", idx);
            }
         }
      }

      // Padding the shorter list gives both lists the same length, so rows and scroll positions
      // correspond.
      while(leftMD.size() < rightMD.size()) {
         leftMD.addElement(" ");
      }

      while(rightMD.size() < leftMD.size()) {
         rightMD.addElement(" ");
      }
   }

   ListSelectionListener listSelListener = new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
         setEnabled();
      }
   };

   /**
    * Holds the two column lists, their titles and the link strip, and keeps the list models,
    * selections and link drawing in step.
    */
   class ListPane extends JPanel {
      public ListPane() {
         Grid2Layout layout = new Grid2Layout();
         JScrollPane leftCR = new JScrollPane(leftLT);
         JScrollPane rightCR = new JScrollPane(rightLT);

         leftLT.setName("LeftList");
         rightLT.setName("RightList");

         setLayout(layout);
         leftCR.setPreferredSize(new Dimension(180, 150));
         rightCR.setPreferredSize(new Dimension(180, 150));

         // Row 0 holds the titles over columns 0 and 2; row 1 holds the source list, the link
         // strip and the target list.
         add(leftTitle, layout.at(0, 0));
         add(rightTitle, layout.at(0, 2));
         add(leftCR, layout.at(1, 0));
         add(linkPane, layout.at(1, 1));
         add(rightCR, layout.at(1, 2));

         leftLT.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
         rightLT.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

         leftLT.setCellRenderer(new ListRenderer());
         rightLT.setCellRenderer(new ListRenderer());

         JScrollBar leftSB = leftCR.getVerticalScrollBar();
         JScrollBar rightSB = rightCR.getVerticalScrollBar();
         // Each listener mirrors its own scroll bar onto the other one, so scrolling either list
         // scrolls both.
         SyncListener leftSCL = new SyncListener(rightSB);
         SyncListener rightSCL = new SyncListener(leftSB);

         leftSB.addAdjustmentListener(leftSCL);
         rightSB.addAdjustmentListener(rightSCL);

         leftLT.addListSelectionListener(listSelListener);
         rightLT.addListSelectionListener(listSelListener);
      }

      /** Populate the source and target columns.
       */
      public void populate() {
         if(source != null) {
            leftTitle.setText(source.getID());
         }

         if(target != null) {
            rightTitle.setText(target.getID());
         }

         // The order matters: the lists are rebuilt from the tables, then padded against the
         // mapping, then the button states and the links are refreshed for the new rows.
         leftMD.populate();
         rightMD.populate();
         lineUpLists(leftMD, rightMD);
         // The qualifier is required because ListPane's own setEnabled(boolean) hides the outer
         // no-argument setEnabled from an unqualified call.
         ColumnMatchingPane.this.setEnabled();
         linkPane.repaint();
      }

      public void repaintLinks() {
         linkPane.repaint();
      }

      /** Match the selected columns.
       */
      public void match() {
         int[] idxs1 = leftLT.getSelectedIndices();
         int[] idxs2 = rightLT.getSelectedIndices();
         // Blank rows in the selection are dropped here, so the column arrays can be shorter than
         // the selected index arrays.
         int[] columns1 = leftMD.indexToColumns(idxs1);
         int[] columns2 = rightMD.indexToColumns(idxs2);

         // Happens when only blank rows are selected on a side; no entry is added.
         if(columns1.length == 0 || columns2.length == 0) {
            return;
         }

         mapping.addEntry(columns1, columns2);
         // Rebuilding the lists drops the old selection, so the matched columns are selected again
         // at their new rows.
         populate();

         int[] newidxs1 = leftMD.columnsToIndex(columns1);
         int[] newidxs2 = rightMD.columnsToIndex(columns2);

         leftLT.setSelectedIndices(newidxs1);
         rightLT.setSelectedIndices(newidxs2);
      }

      /** Match columns in exact order, i.e. first column 1 to first target
       * column, etc.
       */
      public void exactMatch() {
         // Does nothing when the counts differ; otherwise every existing entry is discarded and
         // column i is paired with target column i.
         if(isEqualColumns()) {
            mapping.removeAllEntries();

            for(int i = 0; i < leftMD.getColumnCount(); i++) {
               mapping.addEntry(new int[] {i}, new int[] {i});
            }

            populate();
         }
      }

      public boolean isSelectionValid() {
         int[] idxs1 = leftLT.getSelectedIndices();
         int[] idxs2 = rightLT.getSelectedIndices();

         return idxs1 != null && idxs1.length > 0 &&
            idxs2 != null && idxs2.length > 0;
      }

      public boolean isEqualColumns() {
         return leftMD.getColumnCount() == rightMD.getColumnCount();
      }

      /**
       * Enable/disable the pane.
       */
      @Override
      public void setEnabled(boolean b) {
         super.setEnabled(b);
         leftTitle.setEnabled(b);
         rightTitle.setEnabled(b);
         leftLT.setEnabled(b);
         rightLT.setEnabled(b);
      }

      private JLabel leftTitle = new JLabel("");
      private JLabel rightTitle = new JLabel("");
      private LeftModel leftMD = new LeftModel();
      private RightModel rightMD = new RightModel();
      private JScrollPane leftCR;
      private JScrollPane rightCR;
      private JList leftLT = new JList(leftMD);
      private JList rightLT = new JList(rightMD);
      private LinkPane linkPane = new LinkPane();

      class LinkPane extends Component {
         /**
          * Get the preferred size of the component.
          */
         @Override
         public Dimension getPreferredSize() {
            return new Dimension(30, 20);
         }

         /**
          * Paint the link lines.
          */
         @Override
         public void paint(Graphics g) {
            // Each entry is drawn as a line from the left edge to the middle for its source rows
            // and a line from the middle to the right edge for its target rows.
            Dimension sz = getSize();
            int mid = sz.width / 2;

            for(int i = 0; i < mapping.getEntryCount(); i++) {
               int[] idxs = mapping.getColumns(i);
               int[] tidxs = mapping.getTargetColumns(i);
               int idx = leftMD.getIndex(idxs[0]);
               int tidx = rightMD.getIndex(tidxs[0]);
               int cy1, cy2, my;

               // A single column gets one horizontal line at its row.
               if(idxs.length == 1) {
                  cy1 = getY(idx, leftLT);
                  Common.drawLine(g, 0, cy1, mid, cy1, StyleConstants.DASH_LINE);
               }
               else if(idxs.length > 1) {
                  // For several columns, a bracket is drawn: lines at the first and last listed
                  // column's rows, joined by a vertical line at the middle.
                  int idxe = leftMD.getIndex(idxs[idxs.length - 1]);

                  cy1 = getY(idx, leftLT);
                  cy2 = getY(idxe, leftLT);
                  my = (cy1 + cy2) / 2;
                  Common.drawLine(g, 0, cy1, mid, cy1, StyleConstants.DASH_LINE);
                  Common.drawLine(g, 0, cy2, mid, cy2, StyleConstants.DASH_LINE);
                  Common.drawLine(g, mid, cy1, mid, cy2, StyleConstants.DASH_LINE);
               }

               if(tidxs.length == 1) {
                  cy1 = getY(tidx, rightLT);
                  Common.drawLine(g, mid, cy1, sz.width, cy1,
                                  StyleConstants.DASH_LINE);
               }
               else if(tidxs.length > 1) {
                  int tidxe = rightMD.getIndex(tidxs[tidxs.length - 1]);

                  cy1 = getY(tidx, rightLT);
                  cy2 = getY(tidxe, rightLT);
                  my = (cy1 + cy2) / 2;
                  Common.drawLine(g, sz.width, cy1, mid, cy1,
                                  StyleConstants.DASH_LINE);
                  Common.drawLine(g, sz.width, cy2, mid, cy2,
                                  StyleConstants.DASH_LINE);
                  Common.drawLine(g, mid, cy1, mid, cy2, StyleConstants.DASH_LINE);
               }
            }
         }

         /**
          * Converts a list row's top into this strip's coordinates by way of both components'
          * screen positions, plus a fixed offset of 8 pixels.
          */
         private int getY(int i, JList list) {
            Point ploc = list.getLocationOnScreen();
            Point cloc = getLocationOnScreen();
            Point point = list.indexToLocation(i);

            // JList.indexToLocation returns null for an index that is out of range, such as -1 for
            // a column that is not found, and the line is then placed at y = -1.
            if(ploc == null || cloc == null || point == null) {
               return -1;
            }

            return (point.y + ploc.y - cloc.y + 8);
         }
      }
   }

   /**
    * Each element is a label of the form "[column] header" or a blank " " padding row; the column
    * number is always read back from the text in brackets.
    */
   abstract class ColumnModel extends DefaultListModel {
      /** Populate from the model's table.
       */
      public void populate() {
         TableLens table = getTable();
         String str;

         removeAllElements();
         table.moreRows(0);  // update header
         ccnt = table.getColCount();

         for(int i = 0; i < ccnt; i++) {
            Object obj = table.getObject(0, i);

            if(obj != null) {
               // For example, column 2 whose header in row 0 is "Sales" becomes "[2] Sales".
               str = "[" + i + "] " + obj;
            }
            else {
               str = "[" + i + "]";
            }

            addElement(str);
         }
      }

      /** Get the index that corresponds to a column.
       */
      public int getIndex(int column) {
         // The closing bracket in the prefix keeps column 1 from matching a row labelled "[10]
         // ...".
         String prefix = "[" + column + "]";

         for(int i = 0; i < getSize(); i++) {
            String str = (String) elementAt(i);

            if(str.startsWith(prefix)) {
               return i;
            }
         }

         // Returns -1 when the column has no row, including when the model is still empty.
         return -1;
      }

      /** Get the column count.
       */
      public int getColumnCount() {
         return ccnt;
      }

      /** Convert selected indices to columns.
       */
      public int[] indexToColumns(int[] idxs) {
         Vector cols = new Vector();

         for(int i = 0; i < idxs.length; i++) {
            String str = (String) elementAt(idxs[i]);

            // Blank padding rows do not start with a bracket, so they yield no column.
            if(str.startsWith("[")) {
               cols.addElement(str.substring(1, str.indexOf(']')));
            }
         }

         int[] arr = new int[cols.size()];

         for(int i = 0; i < arr.length; i++) {
            arr[i] = Integer.parseInt((String) cols.get(i));
         }

         return arr;
      }

      /** Convert columns to indices.
       */
      public int[] columnsToIndex(int[] cols) {
         int[] arr = new int[cols.length];

         for(int i = 0; i < arr.length; i++) {
            arr[i] = getIndex(cols[i]);
         }

         return arr;
      }

      /**
       * Supplies the table whose columns this list shows; the two subclasses read it from the
       * source element and the target element respectively.
       */
      abstract public TableLens getTable();

      private int ccnt = 0;
   }

   class LeftModel extends ColumnModel {
      @Override
      public TableLens getTable() {
         return source.getTable();
      }
   }

   class RightModel extends ColumnModel {
      @Override
      public TableLens getTable() {
         return target.getTable();
      }
   }

   protected class ListRenderer extends DefaultListCellRenderer {
      @Override
      public Component getListCellRendererComponent(
         JList list, Object value, int index, boolean isSelected,
         boolean cellHasFocus)
      {
         JLabel comp = (JLabel) super.getListCellRendererComponent(
            list, value, index, isSelected, cellHasFocus);

         // Unselected rows alternate white and light grey, with odd rows grey; selected rows keep
         // the renderer's selection colour.
         if(!isSelected) {
            comp.setBackground((index % 2 == 1) ? ALT_COLOR : Color.white);
         }

         return comp;
      }
   }

   private static final Color ALT_COLOR = new Color(225, 225, 225);

   private Catalog catalog = Catalog.getCatalog();
   private TableElementDef source;
   private TableElementDef target;
   private ColumnMatching mapping = new ColumnMatching();
   private ListPane listPane = new ListPane();
   private JButton exactMatchB = new JButton(catalog.getString("Exact Match"));
   private JButton matchB = new JButton(catalog.getString("Match"));

   ActionListener exactMatchListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
         listPane.exactMatch();
      }
   };

   ActionListener matchListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
         listPane.match();
      }
   };

   private class SyncListener implements AdjustmentListener {
      public SyncListener(JScrollBar other) {
         otherBar = other;
      }

      @Override
      public void adjustmentValueChanged(AdjustmentEvent e) {
         // The inequality check keeps the mirrored update from echoing back through the other
         // scroll bar's listener.
         int value = e.getValue();

         if(otherBar.getValue() != value) {
            otherBar.setValue(value);
         }

         // The list rows have moved, so the link lines must be redrawn at their new positions.
         listPane.repaintLinks();
      }

      private JScrollBar otherBar;
   }
}
