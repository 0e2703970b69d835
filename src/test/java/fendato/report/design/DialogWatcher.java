package fendato.report.design;

import java.awt.Window;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Closes the option pane messages that the dialogs under test show, and keeps their texts.
 */
class DialogWatcher {
   /**
    * Wait until an option pane message shows, close it and give its text.
    */
   static String nextMessage(long timeout) throws Exception {
      long end = System.currentTimeMillis() + timeout;

      while(System.currentTimeMillis() < end) {
         for(Window win : Window.getWindows()) {
            if(win instanceof JDialog && win.isShowing()) {
               JOptionPane pane = find(((JDialog) win).getContentPane());

               if(pane != null) {
                  String msg = String.valueOf(pane.getMessage());
                  SwingUtilities.invokeLater(win::dispose);
                  return msg;
               }
            }
         }

         Thread.sleep(50);
      }

      return null;
   }

   private static JOptionPane find(java.awt.Container cont) {
      for(java.awt.Component comp : cont.getComponents()) {
         if(comp instanceof JOptionPane) {
            return (JOptionPane) comp;
         }
         else if(comp instanceof java.awt.Container) {
            JOptionPane pane = find((java.awt.Container) comp);

            if(pane != null) {
               return pane;
            }
         }
      }

      return null;
   }
}
