/*
 * A named rectangle that tests hits with Rectangle.contains and draws its outline through
 * Common.drawRect in a given color and style.
 */
package fendato.report.internal;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A rectangular region.
 */
public class RectangleRegion implements Region {
   public RectangleRegion(String name, int x, int y, int w, int h) {
      this.name = name;
      this.box = new Rectangle(x, y, w, h);
   }

   public String getName() {
      return name;
   }

   public boolean contains(int x, int y) {
      return box.contains(x, y);
   }

   public void drawBorder(Graphics g, Color color, int style) {
      g.setColor(color);
      // The far edges are passed as the last pixel that contains accepts: x 10 and width 20 give
      // 10 + 19 = 29.
      Common.drawRect(g, box.x, box.y, box.width - 1, box.height - 1, style);
   }

   private String name;
   private Rectangle box;
}
