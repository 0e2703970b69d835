package fendato.report.internal;

import fendato.report.PageLayout;
import fendato.report.Paintable;
import fendato.report.ReportElement;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Stand-in for the layout engine's piece that paints a page layout shape on a page.
 */
public class ShapePaintable implements Paintable {
   public ShapePaintable(PageLayout.Shape shape) {
      this.shape = shape;
   }

   public PageLayout.Shape getShape() {
      return shape;
   }

   public Rectangle getBounds() {
      return shape.getBounds();
   }

   public void paint(Graphics g) {
      shape.paint(g);
   }

   public ReportElement getElement() {
      return null;
   }

   private PageLayout.Shape shape;
}
