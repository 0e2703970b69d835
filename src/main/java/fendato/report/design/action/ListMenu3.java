package fendato.report.design.action;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A popup window holding a scrolling list. Every selection change fires an action whose command is
 * the selected value.
 */
class ListMenu3 extends JWindow implements ListMenu {
   public ListMenu3(Frame frame, JList list) {
      super(frame);

      this.list = list;
      this.getContentPane().setLayout(new BorderLayout());
      this.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
      this.list.addListSelectionListener(selectListener);
   }

   /** 
    * Shows the list window at the specified component location.
    */
   public void show(java.awt.Component src) {
      java.awt.Point loc = src.getLocationOnScreen();

      // Places the window just below the source component, aligned to its left edge.
      loc.y += src.getSize().height;

      pack();
      setLocation(loc);
      setVisible(true);
      // maybe windows mgr won't allow it to be placed offscreen
      // need to put it in the right place afterwards
      setLocation(loc);
   }

   /**
    * Add action listener.
    */
   public void addActionListener(ActionListener l) {
      // The multicaster chains listeners. Adding or removing null leaves the chain unchanged.
      actionListener = AWTEventMulticaster.add(actionListener, l);
   }

   /**
    * Remove action listener.
    */
   public void removeActionListener(ActionListener l) {
      actionListener = AWTEventMulticaster.remove(actionListener, l);
   }

   /**
    * Fire an action event. This will call each action listener's
    * actionPerformed function.
    */
   private void fire(ActionEvent e) {
      if(actionListener != null) {
	 actionListener.actionPerformed(e);
      }
   }

   ListSelectionListener selectListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent event) {
	 // This fires on every selection change, including intermediate ones while the mouse drags.
	 // The cast requires string list values, and a cleared selection gives a null command.
	 fire(new ActionEvent(ListMenu3.this, 
	    ActionEvent.ACTION_PERFORMED, (String) list.getSelectedValue()));
      }
   };

   // listener support
   protected ActionListener actionListener;
   private JList list;
}
