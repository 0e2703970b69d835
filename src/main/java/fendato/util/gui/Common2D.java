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

   private static Frame root;
}
