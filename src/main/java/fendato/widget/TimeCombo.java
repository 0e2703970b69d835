/*
 * Keeps a Date and shows it as 24-hour HH:mm:ss text, empty for null; the drop down from
 * createMenu is a TimeSpinner whose every change goes back through setDate and then posts an
 * action with command "time".
 */
package fendato.widget;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;

/**
 * A combo box of a time of day; the drop down is a time spinner.
 */
public class TimeCombo extends ComboBase {
   public TimeCombo() {
      setDate(new Date());
   }

   public Date getDate() {
      return date;
   }

   public void setDate(Date date) {
      this.date = date;
      setText(date == null ? "" : new java.text.SimpleDateFormat("HH:mm:ss").format(date));
   }

   protected JPanel createMenu() {
      final TimeSpinner spinner = new TimeSpinner();
      // A null time starts the spinner at now, though date stays null until the spinner changes.
      spinner.setDate(date == null ? new Date() : date);
      spinner.addChangeListener(new javax.swing.event.ChangeListener() {
         public void stateChanged(javax.swing.event.ChangeEvent e) {
            setDate(spinner.getDate());
            eventMgr.postEvent(new java.awt.event.ActionEvent(TimeCombo.this,
               java.awt.event.ActionEvent.ACTION_PERFORMED, "time"));
         }
      });
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(spinner, BorderLayout.CENTER);
      return panel;
   }

   private Date date;
}
