package fendato.util.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * The designer's message, confirm and input dialogs.
 */
public class GuiTool {
   public static void showMessageDialog(Component parent, Object msg) {
      JOptionPane.showMessageDialog(parent, msg);
   }

   public static void showMessageDialog(Component parent, Object msg, String title, int type) {
      JOptionPane.showMessageDialog(parent, msg, title, type);
   }

   /**
    * Ask with the options as buttons; returns the index of the chosen one, or -1.
    * @param initial the index of the default option.
    */
   public static int showConfirmDialog(Component parent, Object[] options, Object msg,
                                       String title, int option, int type, int initial) {
      return JOptionPane.showOptionDialog(parent, msg, title, option, type, null, options,
         options[initial]);
   }

   public static int showConfirmDialog(Component parent, Object msg) {
      return JOptionPane.showConfirmDialog(parent, msg);
   }

   public static int showConfirmDialog(Component parent, Object msg, String title, int option) {
      return JOptionPane.showConfirmDialog(parent, msg, title, option);
   }

   public static int showConfirmDialog(Component parent, Object msg, String title, int option,
                                       int type)
   {
      return JOptionPane.showConfirmDialog(parent, msg, title, option, type);
   }

   public static String showInputDialog(Component parent, Object msg) {
      return JOptionPane.showInputDialog(parent, msg);
   }

   /**
    * Ask for a text, offering an initial value.
    */
   public static String showInputDialog(Object msg, Object init) {
      return JOptionPane.showInputDialog(msg, init);
   }

   /**
    * Ask for a text over a parent, offering an initial value.
    */
   public static String showInputDialog(Component parent, Object msg, Object init) {
      return JOptionPane.showInputDialog(parent, msg, init);
   }

   public static String showInputDialog(Component parent, Object msg, String title, int type) {
      return JOptionPane.showInputDialog(parent, msg, title, type);
   }

   public static Object showInputDialog(Component parent, Object msg, String title, int type,
                                        Icon icon, Object[] values, Object init)
   {
      return JOptionPane.showInputDialog(parent, msg, title, type, icon, values, init);
   }
}
