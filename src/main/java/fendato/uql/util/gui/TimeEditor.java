package fendato.uql.util.gui;

import fendato.util.Tool;
import fendato.widget.TimeCombo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * TimeEditor is a time value editor.
 */
public class TimeEditor extends AbstractEditorPane {
   /**
    * Create a time editor.
    * @param addBrowseButton add a browse button.
    */
   public TimeEditor(boolean addBrowseButton) {
      setLayout(new BorderLayout());
      add(value, BorderLayout.CENTER);

      if(addBrowseButton) {
	 add(browseB, BorderLayout.EAST);
	 browseB.addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent evt) {
	       // Pressing the browse button while the combo popup is open closes that popup first.
	       if(value.isPopuped()) {
		 value.popdown();
	       }
	    }
	 });
      }

      value.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	   fireEditorChange();
        }
      });
      // Any change to the combo's base value closes this editor's popup.
      value.addComboBaseChangeListener(new PropertyChangeListener() {
	public void propertyChange(PropertyChangeEvent evt) {
           if(isPopuped()) {
              popdown();
           }
        }
      });

      value.setName("timeeditor.timecombo");
   }

   /**
    * Popdown the combo box.
    */
   public void popdown() {
      // The combo's own popup is closed before the editor's popup.
      value.popdown();
      super.popdown();
   }

   /**
    * Get the value of the editor.
    * @return the editor value.
    */
   public Object getData() {
      return value.getDate();
   }

   /**
    * Set the current value with the specified value.
    * @param object the specified value.
    */
   public void setData(Object object) {
      if(object instanceof Date) {
	 value.setDate(((Date)object));
      }
      else {
	 // Anything that is not a Date, including null, sets the current time. So an unparsable string
	 // passed to setValue ends up as "now".
	 value.setDate(Calendar.getInstance().getTime());
      }

      fireEditorChange();
   }

   protected void setEditorValue(Object object) {
      super.setEditorValue(object);

      for(int i=0; i<listeners.size(); i++) {
	 fireChangeEvent((ActionListener) listeners.get(i));
      }
   }

   /**
    * Get the value of the editor.
    * @return the editor display value.
    */
   public String getValue() {
      Object data = getData();
      // Uses the same dateFmt that setValue parses with, so a value written by getValue can be
      // read back.
      return data == null ? null : dateFmt.format(data);
   }

   /**
    * Set the current value with the specified value.
    * @param val the specified value.
    */
   public void setValue(String val) {
      Date date = null;

      try {
	 date = dateFmt.parse(val);
      }
      catch(ParseException ex) {
      }

      // Date stays null when parsing fails, so setData falls back to the current time.
      setData(date);
   }

   /**
    * Set whether the editor is enabled.
    */
   public void setEnabled(boolean enabled) {
      value.setEnabled(enabled);
   }

   /**
    * Get the main editor component.
    * @return the main component of the editor to be displayed in a dialog.
    */
   public Component getEditorComponent() {
      return value;
   }

   /**
    * Reset the look and feel UI of the component.
    */
   public void resetGUI() {
      value.resetGUI();
   }

   /**
    * Reset the editor to the default state.
    * This is called when a new instance of the editor is about to be used.
    * It should remove all dynamic children.
    */
   public void reset() {
   }

   /**
    * Adds an <code>ActionListener</code>.
    * <p>
    * The listener will receive an action event when return is pressed
    * on the editor.
    *
    * @param l the <code>ActionListener</code> to be added
    */
   public void addActionListener(ActionListener l) {
      value.addActionListener(l);
   }

   /**
    * Adds an <code>ActionListener</code>.
    * <p>
    * The listener will receive an action event when the value of the
    * editor has changed.
    *
    * @param l the <code>ActionListener</code> to be added
    */
   public void addChangeListener(ActionListener l) {
      // Change listeners are attached as action listeners on the combo, so they receive exactly
      // the same events as those from addActionListener.
      value.addActionListener(l);
   }

   private TimeCombo value = new TimeCombo() {
      // Hiding the combo also pops down the enclosing editor.
      public void setVisible(boolean b) {
	 super.setVisible(b);

         if(!b) {
            TimeEditor.this.popdown();
         }
      }
   };

   /**
    * Protected, so a subclass can replace the format. Both getValue and setValue go through it.
    */
   protected DateFormat dateFmt =
      Tool.createDateFormat("{'t' ''HH:mm:ss''}");
   private Vector listeners = new Vector();
}
