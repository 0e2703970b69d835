/*
 * Shows an AbstractGridModel as a Swing table. One table model exposes the data cells, a second
 * exposes the header columns as a row header, and the model's header row supplies the column
 * titles. Editors, renderers and alignments are kept in maps keyed by Point(column, row), where
 * column -99 stands for the whole row, and the inner JTable looks them up for each cell through
 * find. One model listener, moved from model to model by setModel, chooses between a structure
 * update, a data update and a repaint, and reapplies least widths after columns are rebuilt.
 */
package fendato.grid;

import fendato.grid.editor.IntegerEditor;
import fendato.grid.editor.TextFieldEditor;
import fendato.grid.event.GridModelListener;
import fendato.grid.model.AbstractGridModel;
import java.awt.*;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.*;
import java.util.List;
import javax.swing.*;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.*;

/**
 * A spreadsheet grid over a grid model: the cells in a table, the header columns beside it, the
 * header row above it. Cells are edited by the editor components set for their row (column -99)
 * or cell; item listeners are told when the selection changes, change listeners when a cell is
 * edited.
 */
public class Grid extends JScrollPane implements ItemSelectable {
   public Grid(AbstractGridModel model) {
      setViewportView(table);
      // The row header is disabled and painted in the column header's background, so it reads as a
      // header rather than as cells.
      rowHeader.setEnabled(false);
      rowHeader.setBackground(table.getTableHeader().getBackground());
      // Only changes to the column selection are reported. Each finished change fires one SELECTED
      // item event whose item is the grid itself, and the list is copied so a listener may add or
      // remove listeners while it is being called.
      table.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
         if(!e.getValueIsAdjusting()) {
            ItemEvent evt = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
               ItemEvent.SELECTED);

            for(ItemListener l : new ArrayList<>(itemListeners)) {
               l.itemStateChanged(evt);
            }
         }
      });
      // setModel runs before the table models are attached; attaching them to each JTable then
      // builds that table's columns from the new model.
      setModel(model);
      table.setModel(cells);
      rowHeader.setModel(headers);
   }

   public void setModel(AbstractGridModel model) {
      // The shared listener is taken off the previous model, so only the current model drives
      // updates; on the first call there is no previous model.
      if(this.model != null) {
         this.model.removeGridModelListener(modelListener);
      }

      this.model = model;
      model.addGridModelListener(modelListener);
      // The row header is shown only when the model has header columns, and removed when it has
      // zero.
      setRowHeaderView(model.getHeaderColCount() > 0 ? rowHeader : null);
      // Both table models announce a new structure, so their columns are rebuilt and lose their
      // least widths; applyWidths sets them again.
      cells.fireTableStructureChanged();
      headers.fireTableStructureChanged();
      applyWidths();
   }

   public AbstractGridModel getModel() {
      return model;
   }

   public int getColCount() {
      return model.getColCount();
   }

   public Object getObject(int row, int col) {
      return model.getObject(row, col);
   }

   /**
    * Set the editor of a cell, or of all cells of a row (column -99).
    */
   public void setEditor(int row, int col, Component editor) {
      // Keys are Point(x = column, y = row), the same order find uses, and a later call for the
      // same cell replaces the earlier editor.
      editors.put(new Point(col, row), editor);
   }

   /**
    * Set the component that shows a cell, or all cells of a row (column -99).
    */
   public void setRenderer(int row, int col, Component renderer) {
      renderers.put(new Point(col, row), renderer);
   }

   /**
    * Set the alignment (1 left, 2 center, 4 right) of a cell or of a row (column -99).
    */
   public void setAlignment(int row, int col, int align) {
      // prepareRenderer maps 1, or no entry at all, to leading, 2 to center, and every other value
      // to right.
      aligns.put(new Point(col, row), align);
   }

   public void setRowSelectable(boolean selectable) {
      table.setRowSelectionAllowed(selectable);
   }

   public void setColSelectable(boolean selectable) {
      table.setColumnSelectionAllowed(selectable);
   }

   /**
    * Whether the last column takes the width left over.
    */
   public void setFillLastCol(boolean fill) {
      table.setAutoResizeMode(fill ? JTable.AUTO_RESIZE_LAST_COLUMN : JTable.AUTO_RESIZE_OFF);
   }

   /**
    * Whether columns may be dragged to other places (0 no).
    */
   public void setReorderable(int reorder) {
      table.getTableHeader().setReorderingAllowed(reorder != 0);
   }

   /**
    * Set the least width of a column, all columns (-99) or the header column (-1).
    */
   public void setMinColWidth(int col, int width) {
      // Widths are kept in the map so that applyWidths can set them again after the model's
      // columns change.
      widths.put(col, width);
      applyWidths();
   }

   public int getSelectedCol() {
      int col = table.getSelectedColumn();
      // A negative result (nothing selected) is returned as it is. Otherwise the view index is
      // converted, because columns may have been dragged to other places.
      return col < 0 ? col : table.convertColumnIndexToModel(col);
   }

   public int[] getSelectedCols() {
      int[] cols = table.getSelectedColumns();

      for(int i = 0; i < cols.length; i++) {
         cols[i] = table.convertColumnIndexToModel(cols[i]);
      }

      return cols;
   }

   public void clearSelection() {
      table.clearSelection();
   }

   /**
    * The cell last edited (x the column, y the row).
    */
   public Point getLastFocus() {
      return lastFocus;
   }

   /**
    * Stop the editing of a cell, keeping its value.
    */
   public void popdownEditor() {
      if(table.isEditing()) {
         // stopCellEditing hands the editor's value to setValueAt, which stores it in the model
         // and notifies the change listeners.
         table.getCellEditor().stopCellEditing();
      }
   }

   public void setEnabled(boolean enabled) {
      // The scroll pane's enabled state does not reach the table inside it, so the table is set as
      // well.
      super.setEnabled(enabled);
      table.setEnabled(enabled);
   }

   public void addItemListener(ItemListener l) {
      itemListeners.add(l);
   }

   public void removeItemListener(ItemListener l) {
      itemListeners.remove(l);
   }

   public Object[] getSelectedObjects() {
      return Arrays.stream(getSelectedCols()).boxed().toArray();
   }

   public void addChangeListener(ChangeListener l) {
      changeListeners.add(l);
   }

   public void removeChangeListener(ChangeListener l) {
      changeListeners.remove(l);
   }

   private static Object find(Map<Point, ?> map, int row, int col) {
      // A cell's own entry wins, then the row's entry under column -99, else null. With editors at
      // (row 2, column 3) and (row 2, column -99), cell (2,3) gets its own editor and cell (2,0)
      // gets the row's.
      Object obj = map.get(new Point(col, row));
      return obj != null ? obj : map.get(new Point(-99, row));
   }

   private void applyWidths() {
      for(int i = 0; i < table.getColumnCount(); i++) {
         // A column's own width wins over the -99 default; a column with neither keeps its current
         // least width.
         Integer w = widths.containsKey(i) ? widths.get(i) : widths.get(-99);

         if(w != null) {
            table.getColumnModel().getColumn(i).setMinWidth(w);
         }
      }

      // The header column's width sets the row header viewport, never below 80: a width of 50
      // gives 80, and a width of 120 gives 120.
      if(widths.containsKey(-1)) {
         rowHeader.setPreferredScrollableViewportSize(new Dimension(
            Math.max(widths.get(-1), 80), 0));
      }
   }

   /**
    * Show an editor's or renderer's component with a value.
    */
   private static void setValue(Component comp, Object value) {
      // An IntegerEditor takes an Integer; a button is selected only for Boolean.TRUE; a combo box
      // selects the value; a text field shows the string, or empty text for null. Any other
      // component is left unchanged.
      if(comp instanceof IntegerEditor) {
         ((IntegerEditor) comp).setCurrent((Integer) value);
      }
      else if(comp instanceof AbstractButton) {
         ((AbstractButton) comp).setSelected(Boolean.TRUE.equals(value));
      }
      else if(comp instanceof JComboBox) {
         ((JComboBox) comp).setSelectedItem(value);
      }
      else if(comp instanceof JTextField) {
         ((JTextField) comp).setText(value == null ? "" : value.toString());
      }
   }

   private static Object getValue(Component comp) {
      // Any component that is not one of the first three kinds is cast to JTextField, so editors
      // must be one of these four kinds.
      if(comp instanceof IntegerEditor) {
         return ((IntegerEditor) comp).getCellEditorValue();
      }
      else if(comp instanceof AbstractButton) {
         return ((AbstractButton) comp).isSelected();
      }
      else if(comp instanceof JComboBox) {
         JComboBox combo = (JComboBox) comp;
         // An editable combo box returns what was typed into its editor, which may not yet be its
         // selected item.
         return combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
      }

      return ((JTextField) comp).getText();
   }

   /**
    * Edits a cell in its editor component.
    */
   private class CellEditor extends AbstractCellEditor implements TableCellEditor {
      /**
       * A new CellEditor is made on every getCellEditor call, but all of them share the registered
       * component.
       */
      CellEditor(Component comp) {
         this.comp = comp;
      }

      public Component getTableCellEditorComponent(JTable table, Object value, boolean sel,
                                                   int row, int col)
      {
         // JTable passes a view column, so it is converted to the model column before it is
         // recorded as the last focus and passed to the component.
         col = table.convertColumnIndexToModel(col);
         lastFocus = new Point(col, row);

         if(comp instanceof TextFieldEditor) {
            ((TextFieldEditor) comp).setCol(col);
         }

         setValue(comp, value);
         return comp;
      }

      public Object getCellEditorValue() {
         return getValue(comp);
      }

      private final Component comp;
   }

   private final JTable rowHeader = new JTable();
   private final Map<Point, Object> editors = new HashMap<>();
   private final Map<Point, Object> renderers = new HashMap<>();
   private final Map<Point, Object> aligns = new HashMap<>();
   private final Map<Integer, Integer> widths = new HashMap<>();
   private final List<ItemListener> itemListeners = new ArrayList<>();
   private final List<ChangeListener> changeListeners = new ArrayList<>();
   private AbstractGridModel model;
   private Point lastFocus = new Point(-1, -1);
   private final JTable table = new JTable() {
      // A cell with an editor of its own, or one for its row, gets a CellEditor around that
      // component; every other cell keeps JTable's default editor.
      public TableCellEditor getCellEditor(int row, int col) {
         Component comp = (Component) find(editors, row, convertColumnIndexToModel(col));
         return comp == null ? super.getCellEditor(row, col) : new CellEditor(comp);
      }

      public TableCellRenderer getCellRenderer(int row, int col) {
         Component comp = (Component) find(renderers, row, convertColumnIndexToModel(col));
         // The renderer fills the shared component with the cell's value and paints it in the
         // selection background when the cell is selected; the focus flag is not used.
         return comp == null ? super.getCellRenderer(row, col) : (t, v, s, f, r, c) -> {
            setValue(comp, v);
            comp.setBackground(s ? t.getSelectionBackground() : t.getBackground());
            return comp;
         };
      }

      public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
         Component comp = super.prepareRenderer(renderer, row, col);
         // The alignment applies to any renderer, registered or default, that yields a label or a
         // button; other components keep their own alignment.
         Integer align = (Integer) find(aligns, row, convertColumnIndexToModel(col));
         int halign = align == null || align == 1 ? SwingConstants.LEADING :
            align == 2 ? SwingConstants.CENTER : SwingConstants.RIGHT;

         if(comp instanceof JLabel) {
            ((JLabel) comp).setHorizontalAlignment(halign);
         }
         else if(comp instanceof AbstractButton) {
            ((AbstractButton) comp).setHorizontalAlignment(halign);
         }

         return comp;
      }
   };

   /**
    * The cells of the model.
    */
   private final AbstractTableModel cells = new AbstractTableModel() {
      public int getRowCount() {
         return model.getRowCount();
      }

      public int getColumnCount() {
         return model.getColCount();
      }

      public String getColumnName(int col) {
         // Titles come from the model's header row (-1) when it has one. Otherwise, or when that
         // cell is null, the one-based column number is shown, so column 0 is titled "1".
         Object header = model.getHeaderRowCount() > 0 ? model.getObject(-1, col) : null;
         return header == null ? String.valueOf(col + 1) : header.toString();
      }

      public Object getValueAt(int row, int col) {
         return model.getObject(row, col);
      }

      public boolean isCellEditable(int row, int col) {
         // A cell is editable only when it has an editor of its own or one for its row.
         return find(editors, row, col) != null;
      }

      public void setValueAt(Object value, int row, int col) {
         // The value is stored in the model before the change listeners hear of it, and the list
         // is copied so a listener may unregister while it is being called.
         model.setObject(row, col, value);
         ChangeEvent evt = new ChangeEvent(Grid.this);

         for(ChangeListener l : new ArrayList<>(changeListeners)) {
            l.stateChanged(evt);
         }
      }
   };

   /**
    * The header columns of the model.
    */
   private final AbstractTableModel headers = new AbstractTableModel() {
      public int getRowCount() {
         // The row count matches the cells, so each header row lines up with its data row.
         return model.getRowCount();
      }

      public int getColumnCount() {
         return model.getHeaderColCount();
      }

      public Object getValueAt(int row, int col) {
         // Header columns are read at negative model columns. With two header columns, header
         // column 0 reads model column -2 and header column 1 reads column -1.
         return model.getObject(row, col - model.getHeaderColCount());
      }
   };

   private final GridModelListener modelListener = e -> {
      // A change in column count means new columns, so the structure is rebuilt and the widths are
      // reapplied. A change in row count needs only fresh data. Otherwise only contents changed,
      // and a repaint of the table and its header is enough, since the titles come from the
      // model's header row.
      if(table.getColumnCount() != model.getColCount()) {
         cells.fireTableStructureChanged();
         applyWidths();
      }
      else if(table.getRowCount() != model.getRowCount()) {
         cells.fireTableDataChanged();
      }
      else {
         table.repaint();
         table.getTableHeader().repaint();
      }

      // The header columns are refreshed on every model event, whichever branch ran.
      headers.fireTableDataChanged();
   };

}
