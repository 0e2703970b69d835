package fendato.report;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Paints the content of a painter element in its box.
 */
public interface Painter extends java.io.Serializable {
   /**
    * Paint in the box at (x, y) of the size w x h.
    */
   public void paint(Graphics g, int x, int y, int w, int h);

   /**
    * The size (in pixels) the painter needs.
    */
   public Dimension getPreferredSize();
}
