package fendato.report;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * An area of a page layout, in inches from the page's printable top-left corner. Elements flow
 * through a flow area; a fixed area holds its own elements at fixed places.
 */
public class PageArea implements java.io.Serializable, Cloneable {
   public PageArea() {
   }

   public PageArea(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public double getX() {
      return x;
   }

   public double getY() {
      return y;
   }

   public double getWidth() {
      return width;
   }

   public double getHeight() {
      return height;
   }

   public void setBounds(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * The area's box in pixels (72 a inch), relative to the printable box given.
    */
   public Rectangle getBounds(Rectangle printBox) {
      int px = printBox == null ? 0 : printBox.x;
      int py = printBox == null ? 0 : printBox.y;
      return new Rectangle(px + (int) Math.round(x * 72), py + (int) Math.round(y * 72),
                           (int) Math.round(width * 72), (int) Math.round(height * 72));
   }

   /**
    * The area's box in inches of the inch grid (no printable offset).
    */
   public Rectangle getBounds() {
      return getBounds(null);
   }

   /**
    * Set the area from a box in pixels, relative to the printable box given.
    */
   public void setBounds(Rectangle box, Rectangle printBox) {
      int px = printBox == null ? 0 : printBox.x;
      int py = printBox == null ? 0 : printBox.y;
      setBounds((box.x - px) / 72.0, (box.y - py) / 72.0, box.width / 72.0, box.height / 72.0);
   }

   /**
    * True if the report's elements flow through this area; false if it holds fixed elements.
    */
   public boolean isFlow() {
      return elements == null;
   }

   /**
    * The fixed elements of the area, or null for a flow area.
    */
   public FixedContainer getElements() {
      return elements;
   }

   public void setElements(FixedContainer elements) {
      this.elements = elements;
   }

   public int getBorder() {
      return border;
   }

   public void setBorder(int border) {
      this.border = border;
   }

   public Color getBorderColor() {
      return borderColor;
   }

   public void setBorderColor(Color color) {
      this.borderColor = color;
   }

   public boolean isRepeat() {
      return repeat;
   }

   public void setRepeat(boolean repeat) {
      this.repeat = repeat;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private double x, y, width, height;
   private FixedContainer elements;
   private int border = StyleConstants.NONE;
   private Color borderColor;
   private boolean repeat = true;
}
