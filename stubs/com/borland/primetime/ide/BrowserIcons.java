/*
 * Stand-in for the IDE host's shared icons (the JBuilder OpenTools API can't be had): plain
 * painted icons.
 */
package com.borland.primetime.ide;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class BrowserIcons {
   public static final Icon ICON_BLANK = new PlainIcon(null);
   public static final Icon ICON_JBPROJECT = new PlainIcon(new Color(0x80, 0x60, 0x20));

   private static class PlainIcon implements Icon {
      PlainIcon(Color color) {
         this.color = color;
      }

      public void paintIcon(Component c, Graphics g, int x, int y) {
         if(color != null) {
            g.setColor(color);
            g.fillRect(x + 2, y + 4, 12, 9);
         }
      }

      public int getIconWidth() {
         return 16;
      }

      public int getIconHeight() {
         return 16;
      }

      private final Color color;
   }
}
