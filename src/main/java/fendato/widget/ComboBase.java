package fendato.widget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A combo box whose drop down is any panel (createMenu): a text field shows
 * the value, the arrow button pops the panel up and down. The state changes
 * ("" at first, then "popup" and "popdown") go to the combo base change
 * listeners; the value changes to the action listeners.
 */
public abstract class ComboBase extends JPanel implements Popdownable {
   /**
    * Posts action events to the action listeners of a combo.
    */
   public static class EventMgr {
      public void addActionListener(ActionListener listener) {
         listeners.add(listener);
      }

      public void removeActionListener(ActionListener listener) {
         listeners.remove(listener);
      }

      public void postEvent(ActionEvent event) {
         Object[] arr = listeners.toArray();

         for(int i = 0; i < arr.length; i++) {
            ((ActionListener) arr[i]).actionPerformed(event);
         }
      }

      private List listeners = new ArrayList();
   }

   public ComboBase() {
      this(12);
   }

   public ComboBase(int columns) {
      text = new JTextField(columns);
      init();
   }

   /**
    * Build the text field and the arrow button.
    */
   protected void init() {
      setLayout(new BorderLayout());
      text.setEditable(false);
      add(text, BorderLayout.CENTER);
      add(arrow, BorderLayout.EAST);
      arrow.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if(win != null && win.isVisible()) {
               popdown();
            }
            else {
               popup();
            }
         }
      });
   }

   /**
    * Create the panel that drops down.
    */
   protected abstract JPanel createMenu();

   /**
    * Show the drop down panel below the text field.
    */
   public void popup() {
      if(!isShowing()) {
         return;
      }

      if(win == null) {
         Window owner = SwingUtilities.getWindowAncestor(this);
         win = new JWindow(owner);
         menu = createMenu();
         win.getContentPane().add(menu);
      }

      win.pack();
      Dimension size = win.getSize();
      Point pt = getLocationOnScreen();
      win.setBounds(pt.x, pt.y + getHeight(), Math.max(size.width, getWidth()),
         size.height);
      win.setVisible(true);

      if(grabber == null) {
         grabber = new MouseGrabber(this);
      }
      else {
         grabber.reset();
      }

      setState("popup");
   }

   /**
    * Hide the drop down panel.
    */
   public void popdown() {
      if(grabber != null) {
         grabber.clear();
      }

      if(win != null && win.isVisible()) {
         win.setVisible(false);
         setState("popdown");
      }
   }

   /**
    * Check if the drop down panel is shown.
    */
   public boolean isPopuped() {
      return win != null && win.isVisible();
   }

   /**
    * Hide the drop down and build it anew the next time, from the present
    * value.
    */
   public void resetGUI() {
      popdown();

      if(win != null) {
         win.dispose();
         win = null;
      }
   }

   private void setState(String nstate) {
      String ostate = state;
      state = nstate;
      changes.firePropertyChange("state", ostate, nstate);
   }

   public void addComboBaseChangeListener(PropertyChangeListener listener) {
      changes.addPropertyChangeListener(listener);
   }

   public void removeComboBaseChangeListener(PropertyChangeListener listener) {
      changes.removePropertyChangeListener(listener);
   }

   public void setText(String value) {
      text.setText(value);
   }

   public String getText() {
      return text.getText();
   }

   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      text.setEnabled(enabled);
      arrow.setEnabled(enabled);
   }

   public void addActionListener(ActionListener listener) {
      eventMgr.addActionListener(listener);
   }

   public void removeActionListener(ActionListener listener) {
      eventMgr.removeActionListener(listener);
   }

   protected EventMgr eventMgr = new EventMgr();
   protected JTextField text;
   protected JButton arrow = new BasicArrowButton(BasicArrowButton.SOUTH);
   protected JPanel menu;
   private JWindow win;
   private MouseGrabber grabber;
   private String state = "";
   private PropertyChangeSupport changes = new PropertyChangeSupport(this);
}
