/*
 * Spins a time of day shown as HH:mm:ss and passes each value change on as an AWT action or text
 * event, through Relay change listeners that each carry one of the two listeners.
 */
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
      // The value has no bounds and starts at the current time; Calendar.MINUTE is the field the
      // model steps.
      super(new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE));
      setEditor(new JSpinner.DateEditor(this, "HH:mm:ss"));
   }

   public Date getDate() {
      return (Date) getValue();
   }

   public void setDate(Date date) {
      // Null becomes the current time, since SpinnerDateModel rejects a null value.
      setValue(date == null ? new Date() : date);
   }

   /**
    * Listen for a time the user set (the value changed).
    */
   public void addActionListener(java.awt.event.ActionListener l) {
      addChangeListener(new Relay(l, null));
   }

   /**
    * Listen for edits of the time's text.
    */
   public void addTextListener(java.awt.event.TextListener l) {
      addChangeListener(new Relay(null, l));
   }

   public void removeTextListener(java.awt.event.TextListener l) {
      for(javax.swing.event.ChangeListener c : getChangeListeners()) {
         // Matched by identity; an action Relay holds a null text listener, so passing null
         // removes every action Relay too.
         if(c instanceof Relay && ((Relay) c).text == l) {
            removeChangeListener(c);
         }
      }
   }

   /**
    * Passes a value change on as an action or text event.
    */
   private class Relay implements javax.swing.event.ChangeListener {
      Relay(java.awt.event.ActionListener action, java.awt.event.TextListener text) {
         this.action = action;
         this.text = text;
      }

      /**
       * Runs on every value change, including those made through setDate.
       */
      public void stateChanged(javax.swing.event.ChangeEvent e) {
         if(action != null) {
            action.actionPerformed(new java.awt.event.ActionEvent(TimeSpinner.this,
               java.awt.event.ActionEvent.ACTION_PERFORMED, "time"));
         }

         if(text != null) {
            text.textValueChanged(new java.awt.event.TextEvent(TimeSpinner.this,
               java.awt.event.TextEvent.TEXT_VALUE_CHANGED));
         }
      }

      final java.awt.event.ActionListener action;
      final java.awt.event.TextListener text;
   }
}
