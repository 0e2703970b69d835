/*
 * Paints a filled dot centred in whatever box it gets; its fixed 0.15 by 0.15 size, multiplied by
 * 72, gives a 10 by 10 preferred size.
 */
package fendato.report.painter;

import fendato.report.ScaledPainter;
import fendato.report.Size;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Paints a bullet: a round dot in the middle of its box.
 */
public class BulletPainter implements ScaledPainter {
   public void paint(Graphics g, int x, int y, int w, int h) {
      // The diameter is half the box's shorter side, but at least 2: a 20 by 10 box gives 5, drawn
      // at x+7, y+2.
      int d = Math.max(2, Math.min(w, h) / 2);
      g.fillOval(x + (w - d) / 2, y + (h - d) / 2, d, d);
   }

   public Dimension getPreferredSize() {
      return new Dimension((int) (SIZE.width * 72), (int) (SIZE.height * 72));
   }

   public Size getSize() {
      return new Size(SIZE);
   }

   private static final Size SIZE = new Size(0.15, 0.15);
}
