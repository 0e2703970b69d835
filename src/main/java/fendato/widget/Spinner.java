package fendato.widget;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner of whole numbers between a minimum and a maximum.
 */
public class Spinner extends JSpinner {
   public Spinner(int min, int max) {
      super(new SpinnerNumberModel(min, min, max, 1));
   }

   /**
    * The current number.
    */
   public int getCurrent() {
      return ((Number) getValue()).intValue();
   }

   public void setCurrent(int val) {
      setValue(Integer.valueOf(val));
   }

   /**
    * Let the user type the number, or only spin it.
    */
   public void setEditable(boolean edit) {
      ((JSpinner.DefaultEditor) getEditor()).getTextField().setEditable(edit);
   }
}
