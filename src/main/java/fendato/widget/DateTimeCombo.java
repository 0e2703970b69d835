package fendato.widget;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A combo box of a date and a time of day.
 */
public class DateTimeCombo extends DateCombo {
   public DateTimeCombo() {
      super(16);
   }

   public DateTimeCombo(int columns) {
      super(columns);
   }

   protected DateFormat getFormat() {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   }

   /**
    * The text can be edited to change the time.
    */
   protected void init() {
      super.init();
      text.setEditable(true);
      text.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent e) {
            try {
               setDate(getFormat().parse(text.getText()));
            }
            catch(Exception ex) {
               setDate(getDate());
            }
         }
      });
   }
}
