package fendato.report.internal;

import fendato.report.Painter;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * The painter of a new painter element before it is given one: paints nothing.
 */
public class EmptyPainter implements Painter {
   public void paint(Graphics g, int x, int y, int w, int h) {
   }

   public Dimension getPreferredSize() {
      return new Dimension(144, 72);
   }
}
