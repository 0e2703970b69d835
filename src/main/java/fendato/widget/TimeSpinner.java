package fendato.widget;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A spinner of a time of day.
 */
public class TimeSpinner extends JSpinner {
   public TimeSpinner() {
      super(new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE));
      setEditor(new JSpinner.DateEditor(this, "HH:mm:ss"));
   }

   public Date getDate() {
      return (Date) getValue();
   }

   public void setDate(Date date) {
      setValue(date == null ? new Date() : date);
   }
}
