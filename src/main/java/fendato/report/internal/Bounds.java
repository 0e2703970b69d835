package fendato.report.internal;

/**
 * An area in points (fractions kept): its place and size.
 */
public class Bounds implements java.io.Serializable {
   public Bounds(float x, float y, float width, float height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public float x, y, width, height;
}
