package fendato.report.internal;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A named area of an image that can be hit by a point and drawn as a border.
 */
public interface Region {
   public String getName();

   public boolean contains(int x, int y);

   /**
    * Draw the border of the region in a color and a line style.
    */
   public void drawBorder(Graphics g, Color color, int style);
}
