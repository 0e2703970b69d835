package fendato.grid.editor;

import javax.swing.JTextField;

/**
 * A text field that edits a grid cell; it knows the column of the cell it edits last.
 */
public class TextFieldEditor extends JTextField {
   public int getCol() {
      return col;
   }

   public void setCol(int col) {
      this.col = col;
   }

   private int col = -1;
}
