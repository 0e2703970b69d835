package fendato.widget.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Drawing helpers of the widgets.
 */
public class Tool {
   /**
    * Draw a horizontal line at y from x1 to x2 in a line style.
    */
   public static void drawHLine(Graphics g, int y, int x1, int x2, int style) {
      g.drawLine(x1, y, x2, y);
   }

   /**
    * Draw a vertical line at x from y1 to y2 in a line style.
    */
   public static void drawVLine(Graphics g, int x, int y1, int y2, int style) {
      g.drawLine(x, y1, x, y2);
   }

   /**
    * Draw a dotted line.
    */
   public static void drawDotLine(Graphics g, int x1, int y1, int x2, int y2) {
      int len = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));

      for(int i = 0; i <= len; i += 2) {
         int x = len == 0 ? x1 : x1 + (x2 - x1) * i / len;
         int y = len == 0 ? y1 : y1 + (y2 - y1) * i / len;
         g.drawLine(x, y, x, y);
      }
   }

   /**
    * Draw a dotted rectangle.
    */
   public static void drawDotRect(Graphics g, int x, int y, int w, int h) {
      drawDotLine(g, x, y, x + w - 1, y);
      drawDotLine(g, x, y + h - 1, x + w - 1, y + h - 1);
      drawDotLine(g, x, y, x, y + h - 1);
      drawDotLine(g, x + w - 1, y, x + w - 1, y + h - 1);
   }

   /**
    * Find the window of a component.
    */
   public static Window findWindow(Component comp) {
      return comp instanceof Window ? (Window) comp :
         SwingUtilities.getWindowAncestor(comp);
   }
}
