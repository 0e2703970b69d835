package fendato.report.painter;

import fendato.report.PageLayout;
import fendato.report.Painter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Paints a drawn shape (line, oval, rectangle) stretched to its box: a shape drawn in a
 * section band.
 */
public class ShapePainter implements Painter {
   public ShapePainter(PageLayout.Shape shape) {
      this.shape = shape;
   }

   public PageLayout.Shape getShape() {
      return shape;
   }

   public void paint(Graphics g, int x, int y, int w, int h) {
      Rectangle box = shape.getBounds();
      Graphics2D g2 = (Graphics2D) g.create();
      g2.translate(x, y);
      g2.scale(w / (double) Math.max(1, box.width), h / (double) Math.max(1, box.height));
      g2.translate(-box.x, -box.y);
      shape.paint(g2);
      g2.dispose();
   }

   public Dimension getPreferredSize() {
      return shape.getBounds().getSize();
   }

   private PageLayout.Shape shape;
}
