package fendato.util.gui;

import javax.swing.JLabel;

/**
 * A number field for a length in points, with its unit label.
 */
public class PointNumField extends NumField {
   public PointNumField(int cols) {
      super(cols, false);
   }

   /**
    * The unit label to show beside the field.
    */
   public JLabel getLabel() {
      return label;
   }

   private JLabel label = new JLabel("pt");
}
