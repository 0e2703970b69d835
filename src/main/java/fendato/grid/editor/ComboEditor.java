package fendato.grid.editor;

import javax.swing.JComboBox;

/**
 * A combo box that edits a grid cell with one of its items (or, where editable, a typed text).
 */
public class ComboEditor extends JComboBox {
   public ComboEditor(Object[] items) {
      super(items);
   }
}
