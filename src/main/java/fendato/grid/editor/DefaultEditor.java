/*
 * Shows a value as text in a label beside a "..." button, either standing alone or as a table's
 * cell editor. As an editor, getTableCellEditorComponent records the table and row and stores the
 * value, and getCellEditorValue hands back whatever value was stored last. A button listener can
 * therefore call setValue, or change the value in place and call update, before editing stops.
 * Stopping and cancelling editing only notify the cell editor listeners.
 */
package fendato.grid.editor;

import java.awt.*;
import java.awt.event.*;
import java.util.*;
import javax.swing.*;
import javax.swing.event.*;
import javax.swing.table.TableCellEditor;

/**
 * An editor that shows a value's text and a button that opens the value's own dialog (the
 * button listeners); usable alone or as a table cell editor.
 */
public class DefaultEditor extends JPanel implements TableCellEditor {
   public DefaultEditor() {
      super(new BorderLayout());
      // Not opaque, so the panel's background shows behind the text.
      label.setOpaque(false);
      label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
      button.setMargin(new Insets(0, 2, 0, 2));
      add(label, BorderLayout.CENTER);
      add(button, BorderLayout.EAST);
   }

   public void addButtonListener(ActionListener l) {
      button.addActionListener(l);
   }

   public void removeButtonListener(ActionListener l) {
      button.removeActionListener(l);
   }

   public Object getValue() {
      return value;
   }

   public void setValue(Object value) {
      this.value = value;
      setText(value);
   }

   /**
    * Show a value's text.
    */
   public void setText(Object value) {
      label.setText(value == null ? "" : value.toString());
   }

   /**
    * Show the value's text again (after its dialog changed it).
    */
   public void update() {
      setText(value);
   }

   public void setEnabled(boolean enabled) {
      // JComponent.setEnabled does not pass down to children, so the button is switched along with
      // the panel.
      super.setEnabled(enabled);
      button.setEnabled(enabled);
   }

   /**
    * The table being edited, or null.
    */
   public JTable getTable() {
      return table;
   }

   /**
    * The row being edited.
    */
   public int getRow() {
      return row;
   }

   public Component getTableCellEditorComponent(JTable table, Object value, boolean selected,
                                                int row, int col)
   {
      this.table = table;
      this.row = row;
      setValue(value);
      return this;
   }

   public Object getCellEditorValue() {
      return value;
   }

   public boolean isCellEditable(EventObject evt) {
      return true;
   }

   public boolean shouldSelectCell(EventObject evt) {
      return true;
   }

   /**
    * Always reports success: the value is not checked, and each listener is told editingStopped.
    */
   public boolean stopCellEditing() {
      ChangeEvent evt = new ChangeEvent(this);

      // Iterates over a copy, so a listener that removes itself while being told, as a JTable does
      // when its editor is removed, cannot disturb the loop.
      for(CellEditorListener l : new ArrayList<>(listeners)) {
         l.editingStopped(evt);
      }

      return true;
   }

   public void cancelCellEditing() {
      ChangeEvent evt = new ChangeEvent(this);

      for(CellEditorListener l : new ArrayList<>(listeners)) {
         l.editingCanceled(evt);
      }
   }

   public void addCellEditorListener(CellEditorListener l) {
      listeners.add(l);
   }

   public void removeCellEditorListener(CellEditorListener l) {
      listeners.remove(l);
   }

   private final JLabel label = new JLabel();
   private final JButton button = new JButton("...");
   private final java.util.List<CellEditorListener> listeners = new ArrayList<>();
   private Object value;
   private JTable table;
   /**
    * -1 until a table starts editing; getTableCellEditorComponent sets it together with the table.
    */
   private int row = -1;
}
