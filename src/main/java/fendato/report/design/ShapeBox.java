/*
 * Keeps an AWT rectangle in step with a page layout shape. The constructor records how far the
 * shape's bounds sit from the given rectangle. Each later setBounds call moves the box and writes
 * the shifted position and size into the shape.
 */
package fendato.report.design;

import fendato.report.PageLayout;

import java.awt.Rectangle;

class ShapeBox extends Rectangle {
   public ShapeBox(PageLayout.Shape shape, Rectangle r) {
      this.shape = shape;
      this.x = r.x;
      this.y = r.y;
      this.width = r.width;
      this.height = r.height;

      // Offsets stay fixed for the box's life; e.g. shape bounds at x 10 with r.x 4 give xOffset
      // 6, so setBounds(20, ...) places the shape at x 26.
      yOffset = shape.getBounds().y - r.y;
      xOffset = shape.getBounds().x - r.x;
   }

   public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);

      int y1 = y + yOffset;
      int x1 = x + xOffset;

      if(shape instanceof PageLayout.Line) {
	 PageLayout.Line line = (PageLayout.Line) shape;

	 // a one pixel extent means a straight horizontal or vertical line
	 if(height == 1) {
	    // Only the local copy changes, so the box keeps its one pixel extent while the line gets a
	    // zero one.
	    height = 0;
	 }

	 if(width == 1) {
	    width = 0;
	 }

	 line.setX1(x1);
	 line.setY1(y1);
	 line.setX2(x1 + width);
	 line.setY2(y1 + height);
      }
      else if(shape instanceof PageLayout.Rectangle) {
	 PageLayout.Rectangle rect = (PageLayout.Rectangle) shape;

	 rect.setX(x1);
	 rect.setY(y1);
	 rect.setWidth(width);
	 rect.setHeight(height);
      }
      else if(shape instanceof PageLayout.Oval) {
	 PageLayout.Oval oval = (PageLayout.Oval) shape;

	 oval.setX(x1);
	 oval.setY(y1);
	 oval.setWidth(width);
	 oval.setHeight(height);
      }
   }

   public boolean contains(int x, int y) {
      return Resizer.getNormalized(this).contains(x, y);
   }

   public PageLayout.Shape getShape() {
      return shape;
   }

   int yOffset = 0, xOffset = 0;
   PageLayout.Shape shape;
}
