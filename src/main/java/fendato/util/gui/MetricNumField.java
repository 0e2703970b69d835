package fendato.util.gui;

import javax.swing.JLabel;

/**
 * A number field for a length in inches, with its unit label.
 */
public class MetricNumField extends NumField {
   public MetricNumField(int cols) {
      super(cols, true);
   }

   /**
    * The unit label to show beside the field.
    */
   public JLabel getLabel() {
      return label;
   }

   private JLabel label = new JLabel("in");
}
