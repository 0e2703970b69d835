package fendato.report.design.action;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * A ListMenu is a specialized dialog that uses a basic List selection
 * mechanism to display a menu.
 */
class ListMenu4 extends JDialog implements ListMenu {
   /**
    * A dialog variant where the selection follows the pointer and an action fires only on mouse
    * release.
    */
   public ListMenu4(Frame frame, JList list) {
      super(frame);

      this.list = list;

      // setUndecorated is looked up by reflection so this class still loads and runs where the
      // method is missing. Any failure is ignored, and the dialog then keeps its decorations.
      try {
	 getClass().getMethod("setUndecorated",
			      new Class[] { boolean.class })
	    .invoke(this, new Object[] { new Boolean(true) });
      }
      catch(Throwable e) { }

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);

      list.addMouseListener(new MouseAdapter() {
	 public void mouseReleased(MouseEvent e) {
	   // Releasing with nothing selected closes the dialog instead of firing.
	   if (ListMenu4.this.list.getSelectedIndex() < 0) {
	     dispose();
	   }
	   else {
	      ActionEvent evt = new ActionEvent(ListMenu4.this, 
	         ActionEvent.ACTION_PERFORMED, (String) ListMenu4.this.list.getSelectedValue());
	      fire(evt);
	   }
	 }
      });
      
      // The highlighted row tracks the pointer, so a release always acts on the row under or
      // nearest the mouse.
      list.addMouseMotionListener(new MouseMotionAdapter() {
         public void mouseMoved(MouseEvent e) {
            Point p = e.getPoint();
            int row = ListMenu4.this.list.locationToIndex(p);
            
            if (row == -1) {
               // if mouse is above the list entries, move to top,
               // otherwise move to bottom.
               row = p.y < 0 ? 0 : ListMenu4.this.list.getModel().getSize() - 1;
            }

            // Setting the selection only when the row differs avoids repeated selection events
            // while moving within one row.
            if (ListMenu4.this.list.getSelectedIndex() != row) {
               ListMenu4.this.list.setSelectedIndex(row);
            }
         }
      });
   }

   /** 
    * Shows the list window at the specified component location.
    */
   public void show(java.awt.Component src) {
      java.awt.Point loc = src.getLocationOnScreen();

      // Places the dialog just below the source component, aligned to its left edge.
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
      // Adding or removing null leaves the listener chain unchanged.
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

   // listener support
   protected ActionListener actionListener;
   private JList list;
}
