package fendato.util.gui;

import java.awt.Component;
import java.awt.Frame;

/**
 * Common GUI functions.
 */
public class Common2D {
   /**
    * Find the frame that contains a component, or a shared hidden frame when there is none.
    */
   public static Frame findFrame(Component comp) {
      for(Component c = comp; c != null; c = c.getParent()) {
         if(c instanceof Frame) {
            return (Frame) c;
         }
      }

      if(root == null) {
         root = new Frame();
      }

      return root;
   }

   /**
    * Make the Delete key in a list fire an action (e.g. remove the selected items).
    */
   public static void setDeleteListener(final javax.swing.JList list,
                                        final java.awt.event.ActionListener listener)
   {
      list.addKeyListener(new java.awt.event.KeyAdapter() {
         public void keyPressed(java.awt.event.KeyEvent e) {
            if(e.getKeyCode() == java.awt.event.KeyEvent.VK_DELETE) {
               listener.actionPerformed(new java.awt.event.ActionEvent(
                  list, java.awt.event.ActionEvent.ACTION_PERFORMED, "delete"));
            }
         }
      });
   }

   private static Frame root;
}
