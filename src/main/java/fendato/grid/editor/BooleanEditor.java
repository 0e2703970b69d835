package fendato.grid.editor;

import javax.swing.JCheckBox;

/**
 * A check box that shows and edits a grid's true/false cells.
 */
public class BooleanEditor extends JCheckBox {
   public BooleanEditor() {
      setOpaque(true);
   }
}
