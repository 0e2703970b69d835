/*
 * Edits a two-dimensional grid of values for an element in a JTable without a header bar, so the
 * first data row serves as the header row when forceHeader is set. setElement copies the element's
 * table (or, in mode 3, its form) into a DefaultTableModel, and the buttons change that model in
 * place or replace it. populateElement writes the model back as a new table lens or form. The
 * model field and the JTable's model are always swapped together through setModel, because every
 * action reads the field.
 */
package fendato.report.design;

import fendato.report.TableLens;
import fendato.report.internal.Tabular;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the table an element holds (embedded data): its cells, first row the headers, with
 * rows and columns added and removed.
 */
public class TablePane extends JPanel {
   /**
    * @param mode 1 for a report element's table, 3 for a form element's.
    */
   public TablePane(int mode) {
      super(new BorderLayout(5, 5));
      this.mode = mode;
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
      // The new row gets one null cell per current column.
      addButton(buttons, "Add Row", () -> model.addRow(new Object[model.getColumnCount()]));
      addButton(buttons, "Remove Row", () -> {
         int row = table.getSelectedRow();

         // A value of -1 (no selection) is never removed, and with forceHeader row 0 is protected
         // as well: a selected row 0 gives 0 >= 1, so nothing happens.
         if(row >= (forceHeader ? 1 : 0)) {
            model.removeRow(row);
         }
      });
      addButton(buttons, "Add Column", () -> model.addColumn(""));
      addButton(buttons, "Remove Column", () -> {
         int col = table.getSelectedColumn();

         // At least one column is kept. The cells are copied into a fresh model one column
         // narrower, skipping the selected column.
         if(col >= 0 && model.getColumnCount() > 1) {
            DefaultTableModel nmodel = new DefaultTableModel(model.getRowCount(),
               model.getColumnCount() - 1);

            for(int r = 0; r < model.getRowCount(); r++) {
               // n advances only for kept columns. Removing column 1 of 3 maps c0 to n0 and c2 to
               // n1.
               for(int c = 0, n = 0; c < model.getColumnCount(); c++) {
                  if(c != col) {
                     nmodel.setValueAt(model.getValueAt(r, c), r, n++);
                  }
               }
            }

            setModel(nmodel);
         }
      });
      // The header bar is removed because header text lives in row 0 of the data itself.
      table.setTableHeader(null);
      add(new JScrollPane(table), BorderLayout.CENTER);
      add(buttons, BorderLayout.SOUTH);
   }

   private void addButton(JPanel pane, String label, Runnable action) {
      JButton button = new JButton(Catalog.getString(label));
      button.addActionListener(e -> {
         // An active cell edit is committed first, so the typed value reaches the model before the
         // action reads or replaces it.
         if(table.isEditing()) {
            table.getCellEditor().stopCellEditing();
         }

         action.run();
      });
      pane.add(button);
   }

   /**
    * Keep the first row as the headers (it is not removed).
    */
   public void setForceHeader(boolean forceHeader) {
      this.forceHeader = forceHeader;
   }

   /**
    * Edit the table of an element.
    */
   public void setElement(Tabular elem) {
      this.elem = elem;

      // a form is edited as its fields, a label and a value a row; it has no header row
      if(mode == 3) {
         TableData data = new TableData(3);
         data.setData(((fendato.report.FormElement) elem).getForm());
         // A form has no header row, so forceHeader is cleared here; otherwise row 0 could not be
         // removed and verifyFields would require labels.
         forceHeader = false;
         setModel(data);
         return;
      }

      TableLens lens = elem.getTable();
      // Without a lens the grid defaults to 2x1, a header and one row. An empty lens still yields
      // at least 1x1; for example, a 0x3 lens gives 1 row and 3 columns.
      int rows = lens == null ? 2 : Math.max(lens.getRowCount(), 1);
      int cols = lens == null ? 1 : Math.max(lens.getColCount(), 1);
      DefaultTableModel nmodel = new DefaultTableModel(rows, cols);

      // The null check sits in the loop condition, so a missing lens skips copying and leaves the
      // default cells empty.
      for(int r = 0; lens != null && r < lens.getRowCount(); r++) {
         for(int c = 0; c < lens.getColCount(); c++) {
            nmodel.setValueAt(lens.getObject(r, c), r, c);
         }
      }

      setModel(nmodel);
   }

   private void setModel(DefaultTableModel model) {
      this.model = model;
      table.setModel(model);
   }

   /**
    * Check the cells: the headers (first row) must be given.
    */
   public boolean verifyFields() {
      // A pending edit is committed so the check sees the latest header text.
      if(table.isEditing()) {
         table.getCellEditor().stopCellEditing();
      }

      // The loop runs only under forceHeader and checks row 0 in each column. A null value or one
      // made only of whitespace stops at the first failure with a message.
      for(int c = 0; forceHeader && c < model.getColumnCount(); c++) {
         Object header = model.getValueAt(0, c);

         if(header == null || header.toString().trim().length() == 0) {
            fendato.util.gui.GuiTool.showMessageDialog(this,
               Catalog.getString("designer.table.headerMissing"));
            return false;
         }
      }

      return true;
   }

   /**
    * Write the cells to the element's table.
    */
   public boolean populateElement() {
      if(mode == 3) {
         fendato.report.lens.DefaultFormLens form = new fendato.report.lens.DefaultFormLens();

         for(int r = 0; r < model.getRowCount(); r++) {
            // Column 0 becomes the field label and column 1 the value. A single-column grid gives
            // null values.
            form.addField(model.getValueAt(r, 0),
                          model.getColumnCount() > 1 ? model.getValueAt(r, 1) : null);
         }

         ((fendato.report.internal.FormElementDef) elem).setForm(form);
         return true;
      }

      DefaultTableLens lens = new DefaultTableLens(model.getRowCount(), model.getColumnCount());
      // Row 0 is marked as a header row only when forceHeader holds, matching what verifyFields
      // checked.
      lens.setHeaderRowCount(forceHeader ? 1 : 0);

      for(int r = 0; r < model.getRowCount(); r++) {
         for(int c = 0; c < model.getColumnCount(); c++) {
            lens.setObject(r, c, model.getValueAt(r, c));
         }
      }

      elem.setTable(lens);
      return true;
   }

   int getMode() {
      return mode;
   }

   private int mode;
   private boolean forceHeader;
   private Tabular elem;
   /**
    * The model is declared before the table because the table's initializer takes it; its 2x1 size
    * matches the default used for a missing lens.
    */
   private DefaultTableModel model = new DefaultTableModel(2, 1);
   private JTable table = new JTable(model);
}
