/*
 * Keeps a Date and shows it, formatted by getFormat, in the text field of ComboBase; setDate is
 * where the text is refreshed. createMenu builds a calendar panel for the date's month, with
 * buttons that step a month back or forward. Clicking a day calls pick, which merges that day with
 * the present time of day, sets the date, closes the drop down and posts an action event with the
 * command "date". ComboBase builds the panel once and keeps it until resetGUI, so a later setDate
 * does not move an already built calendar.
 */
package fendato.widget;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A combo box of a date: the drop down is a month calendar.
 */
public class DateCombo extends ComboBase {
   public DateCombo() {
      this(12);
   }

   public DateCombo(int columns) {
      super(columns);
      // A new combo starts at the present moment, time of day included.
      setDate(new Date());
   }

   public Date getDate() {
      return date;
   }

   /**
    * Set the date, null for none.
    */
   public void setDate(Date date) {
      this.date = date;
      setText(date == null ? "" : getFormat().format(date));
   }

   /**
    * Get the format the date is shown in.
    */
   protected DateFormat getFormat() {
      // Year, month and day joined by hyphens; subclasses override this to show more.
      return new SimpleDateFormat("yyyy-MM-dd");
   }

   /**
    * The date was picked in the calendar: keep its time of day.
    */
   protected void pick(Calendar day) {
      Calendar cal = Calendar.getInstance();
      // Hours, minutes, seconds and milliseconds come from the present date, or from now when none
      // is set; only year, month and day come from the clicked cell.
      cal.setTime(date == null ? new Date() : date);
      cal.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
         day.get(Calendar.DATE));
      setDate(cal.getTime());
      // The drop down is closed first, so listeners see it hidden and the new date already set.
      popdown();
      eventMgr.postEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
         "date"));
   }

   protected JPanel createMenu() {
      final JPanel panel = new JPanel(new BorderLayout());
      final JLabel title = new JLabel("", SwingConstants.CENTER);
      final JPanel days = new JPanel(new GridLayout(0, 7));
      // The month shown, shared by fill and the prev and next listeners; it starts at today and is
      // moved to the date below.
      final Calendar month = Calendar.getInstance();
      JButton prev = new JButton("<");
      JButton next = new JButton(">");
      JPanel north = new JPanel(new BorderLayout());
      north.add(prev, BorderLayout.WEST);
      north.add(title, BorderLayout.CENTER);
      north.add(next, BorderLayout.EAST);
      panel.add(north, BorderLayout.NORTH);
      panel.add(days, BorderLayout.CENTER);

      final Runnable fill = new Runnable() {
         public void run() {
            days.removeAll();
            title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
            // The short weekday names are indexed from Calendar.SUNDAY, which is 1, with index 0
            // empty, so the header row starts on Sunday.
            String[] names = new DateFormatSymbols().getShortWeekdays();

            for(int i = 1; i <= 7; i++) {
               days.add(new JLabel(names[i], SwingConstants.CENTER));
            }

            Calendar cal = (Calendar) month.clone();
            cal.set(Calendar.DATE, 1);

            // One blank cell for each weekday before the first of the month: a month starting on a
            // Wednesday (DAY_OF_WEEK 4) gets three blanks, under Sunday, Monday and Tuesday.
            for(int i = 1; i < cal.get(Calendar.DAY_OF_WEEK); i++) {
               days.add(new JLabel());
            }

            // 28 to 31, by the shown month and year.
            int max = cal.getActualMaximum(Calendar.DATE);

            for(int d = 1; d <= max; d++) {
               // Each button keeps its own clone, so its listener picks that day and not whatever
               // cal holds later.
               final Calendar day = (Calendar) cal.clone();
               day.set(Calendar.DATE, d);
               JButton button = new JButton(d + "");
               button.setMargin(new java.awt.Insets(1, 1, 1, 1));
               button.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                     pick(day);
                  }
               });
               days.add(button);
            }

            // removeAll and the new cells need a new layout and paint to show.
            panel.revalidate();
            panel.repaint();
         }
      };

      prev.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Calendar.add carries into the year, so stepping back from January shows December of
            // the year before.
            month.add(Calendar.MONTH, -1);
            fill.run();
         }
      });
      next.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            month.add(Calendar.MONTH, 1);
            fill.run();
         }
      });

      // Without a date, the calendar opens on the present month.
      if(date != null) {
         month.setTime(date);
      }

      fill.run();
      return panel;
   }

   private Date date;
}
