package fendato.report;

/**
 * A point (x, y), in inches from the top-left corner of the area it lies in.
 */
public class Position implements java.io.Serializable, Cloneable {
   public Position() {
   }

   public Position(double x, double y) {
      this.x = (float) x;
      this.y = (float) y;
   }

   public Position(Position pos) {
      this(pos.x, pos.y);
   }

   public boolean equals(Object obj) {
      return obj instanceof Position && ((Position) obj).x == x && ((Position) obj).y == y;
   }

   public int hashCode() {
      return Float.hashCode(x) * 31 + Float.hashCode(y);
   }

   public Object clone() {
      return new Position(this);
   }

   public String toString() {
      return "[" + x + "," + y + "]";
   }

   public float x;
   public float y;
}
