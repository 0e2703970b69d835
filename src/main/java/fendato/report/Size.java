/*
 * Holds a width and a height as floats; the constructors take doubles and narrow them to float,
 * and rotate, clone and the copy constructor each build a new Size rather than changing this one.
 */
package fendato.report;

/**
 * A width and a height (in inches for pages and elements).
 */
public class Size implements java.io.Serializable, Cloneable {
   public Size() {
   }

   public Size(double width, double height) {
      this.width = (float) width;
      this.height = (float) height;
   }

   public Size(Size size) {
      this(size.width, size.height);
   }

   public Size rotate() {
      return new Size(height, width);
   }

   /**
    * Both fields must match exactly, so two sizes whose doubles differ only below float precision
    * become equal after narrowing.
    */
   public boolean equals(Object obj) {
      return obj instanceof Size && ((Size) obj).width == width && ((Size) obj).height == height;
   }

   public int hashCode() {
      return Float.hashCode(width) * 31 + Float.hashCode(height);
   }

   public Object clone() {
      return new Size(this);
   }

   public String toString() {
      return width + "x" + height;
   }

   public float width;
   public float height;
}
