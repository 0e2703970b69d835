/*
 * Describes one page layout as an array of page areas and an array of shapes, plus optional
 * orientation and a column count. A renderer reads the areas through getPageAreas, and print hands
 * every shape to a StylePage so it is painted with the page. Shapes are a small hierarchy: Shape
 * holds style and colors and paints itself, BoxShape adds a box that Rectangle and Oval turn into
 * Java2D shapes, and Line keeps two end points. Cloning a layout copies each area and shape so
 * that edits to the copy do not reach the original arrays.
 */
package fendato.report;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The layout of a page: its areas (where elements flow or lie fixed) and its shapes (lines,
 * rectangles and ovals drawn on the page, in points).
 */
public class PageLayout implements java.io.Serializable, Cloneable {
   public PageLayout() {
   }

   public PageLayout(PageArea[] areas) {
      this.areas = areas;
   }

   public PageArea[] getPageAreas() {
      return areas;
   }

   public void setPageAreas(PageArea[] areas) {
      this.areas = areas;
   }

   public Shape[] getShapes() {
      return shapes;
   }

   public void setShapes(Shape[] shapes) {
      this.shapes = shapes;
   }

   /**
    * The orientation of the pages of this layout (0 landscape, 1 portrait), or null for the
    * report's.
    */
   public Integer getOrientation() {
      return orientation;
   }

   public void setOrientation(Integer orient) {
      this.orientation = orient;
   }

   public int getColumns() {
      return cols;
   }

   public void setColumns(int cols) {
      this.cols = cols;
   }

   /**
    * A layout with neither areas nor shapes.
    */
   public boolean isEmpty() {
      return (areas == null || areas.length == 0) && (shapes == null || shapes.length == 0);
   }

   /**
    * Add the layout's shapes to a page, to be painted with it.
    */
   public void print(StylePage page) {
      // The null check in the loop condition lets a layout without shapes print nothing instead of
      // failing.
      for(int i = 0; shapes != null && i < shapes.length; i++) {
         page.addShape(shapes[i]);
      }
   }

   public Object clone() {
      try {
         // super.clone alone would leave the copy sharing the same area and shape arrays, so both
         // arrays are rebuilt below.
         PageLayout layout = (PageLayout) super.clone();

         if(areas != null) {
            layout.areas = new PageArea[areas.length];

            for(int i = 0; i < areas.length; i++) {
               // Each PageArea copy still refers to the same FixedContainer, since PageArea.clone
               // copies its fields as they are.
               layout.areas[i] = (PageArea) areas[i].clone();
            }
         }

         if(shapes != null) {
            layout.shapes = new Shape[shapes.length];

            for(int i = 0; i < shapes.length; i++) {
               layout.shapes[i] = (Shape) shapes[i].clone();
            }
         }

         return layout;
      }
      catch(CloneNotSupportedException ex) {
         // Not reached in practice, because the class implements Cloneable.
         return null;
      }
   }

   /**
    * A shape drawn on the page, in points.
    */
   public static abstract class Shape implements java.io.Serializable, Cloneable {
      /**
       * Implementations build a new Java2D shape from the current fields on each call, so later
       * moves or edits show on the next call.
       */
      public abstract java.awt.Shape getShape();

      public java.awt.Rectangle getBounds() {
         return getShape().getBounds();
      }

      /**
       * Hit test against the integer bounding box, not the outline, so a point in a corner of an
       * oval's box counts as inside.
       */
      public boolean contains(int x, int y) {
         return getBounds().contains(x, y);
      }

      public boolean contains(java.awt.Rectangle box) {
         return getBounds().contains(box);
      }

      /**
       * Move the shape by dx, dy points.
       */
      public abstract void move(double dx, double dy);

      public int getStyle() {
         return style;
      }

      public void setStyle(int style) {
         this.style = style;
      }

      public Color getColor() {
         return color;
      }

      public void setColor(Color color) {
         this.color = color;
      }

      public Color getFillColor() {
         return fillcolor;
      }

      public void setFillColor(Color color) {
         this.fillcolor = color;
      }

      public void paint(Graphics g) {
         Graphics2D g2 = (Graphics2D) g;

         // Fill comes first so the outline is drawn over it; a Line is never filled, even with a
         // fill color set.
         if(fillcolor != null && !(this instanceof Line)) {
            g2.setColor(fillcolor);
            g2.fill(getShape());
         }

         // A null color falls back to black.
         g2.setColor(color == null ? Color.black : color);
         g2.draw(getShape());
      }

      /**
       * Shallow copy is enough here: every field is a primitive or an immutable Color.
       */
      public Object clone() {
         try {
            return super.clone();
         }
         catch(CloneNotSupportedException ex) {
            return null;
         }
      }

      public int style = StyleConstants.THIN_LINE;
      public Color color = Color.black;
      public Color fillcolor = null;
   }

   /**
    * A shape lying in a box (x, y, width, height).
    */
   public static abstract class BoxShape extends Shape {
      public double getX() {
         return x;
      }

      public void setX(double x) {
         this.x = x;
      }

      public double getY() {
         return y;
      }

      public void setY(double y) {
         this.y = y;
      }

      public double getWidth() {
         return width;
      }

      public void setWidth(double width) {
         this.width = width;
      }

      public double getHeight() {
         return height;
      }

      public void setHeight(double height) {
         this.height = height;
      }

      /**
       * Only the corner moves; width and height stay as they are.
       */
      public void move(double dx, double dy) {
         x += dx;
         y += dy;
      }

      public double x, y, width, height;
   }

   public static class Rectangle extends BoxShape {
      public Rectangle() {
      }

      public Rectangle(double x, double y, double width, double height) {
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
      }

      public java.awt.Shape getShape() {
         return new Rectangle2D.Double(x, y, width, height);
      }
   }

   public static class Oval extends BoxShape {
      public Oval() {
      }

      public Oval(double x, double y, double width, double height) {
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
      }

      public java.awt.Shape getShape() {
         return new Ellipse2D.Double(x, y, width, height);
      }
   }

   public static class Line extends Shape {
      public Line() {
      }

      public Line(double x1, double y1, double x2, double y2) {
         this.x1 = x1;
         this.y1 = y1;
         this.x2 = x2;
         this.y2 = y2;
      }

      public java.awt.Shape getShape() {
         return new Line2D.Double(x1, y1, x2, y2);
      }

      /**
       * A horizontal or vertical line has a zero height or width, and a zero-sized Rectangle
       * contains no point. Widening to 1 keeps it hittable: the line (0,10)-(100,10) gets a box
       * height of 1, so contains(50,10) is true.
       */
      public java.awt.Rectangle getBounds() {
         java.awt.Rectangle box = getShape().getBounds();
         box.width = Math.max(box.width, 1);
         box.height = Math.max(box.height, 1);
         return box;
      }

      /**
       * Both end points move by the same amount, which keeps the line's length and direction.
       */
      public void move(double dx, double dy) {
         x1 += dx;
         x2 += dx;
         y1 += dy;
         y2 += dy;
      }

      public double getX1() {
         return x1;
      }

      public void setX1(double x1) {
         this.x1 = x1;
      }

      public double getY1() {
         return y1;
      }

      public void setY1(double y1) {
         this.y1 = y1;
      }

      public double getX2() {
         return x2;
      }

      public void setX2(double x2) {
         this.x2 = x2;
      }

      public double getY2() {
         return y2;
      }

      public void setY2(double y2) {
         this.y2 = y2;
      }

      public boolean isArrow() {
         return arrow;
      }

      public void setArrow(boolean arrow) {
         this.arrow = arrow;
      }

      /**
       * Where the arrow is drawn: 0 at the end, 1 at the start, 2 at both.
       */
      public int getArrowLocation() {
         return arrowLoc;
      }

      public void setArrowLocation(int loc) {
         this.arrowLoc = loc;
      }

      public double x1, y1, x2, y2;
      private boolean arrow = false;
      private int arrowLoc = 0;
   }

   /**
    * Null or empty arrays both count as having nothing for isEmpty.
    */
   private PageArea[] areas;
   private Shape[] shapes;
   /**
    * One column unless set otherwise.
    */
   private int cols = 1;
   /**
    * Null means the report's own orientation is used.
    */
   private Integer orientation;
}
