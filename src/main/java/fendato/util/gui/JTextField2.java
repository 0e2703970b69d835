package fendato.util.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import javax.swing.JTextField;

/**
 * A text field that selects its text when it gains the focus from the keyboard.
 */
public class JTextField2 extends JTextField {
   public JTextField2() {
      this(0);
   }

   public JTextField2(String text, int cols) {
      this(cols);
      setText(text);
   }

   public JTextField2(int cols) {
      super(cols);

      addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent e) {
            if(!e.isTemporary()) {
               selectAll();
            }
         }
      });
   }
}
