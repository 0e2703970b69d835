/*
 * Holds four public margin values in inches, compared field by field, copied through the copy
 * constructor that clone also uses, and printed as [top,left,bottom,right].
 */
package fendato.report;

/**
 * Page margins in inches.
 */
public class Margin implements java.io.Serializable, Cloneable {
   public Margin() {
   }

   public Margin(double top, double left, double bottom, double right) {
      this.top = top;
      this.left = left;
      this.bottom = bottom;
      this.right = right;
   }

   public Margin(Margin m) {
      this(m.top, m.left, m.bottom, m.right);
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof Margin)) {
         return false;
      }

      Margin m = (Margin) obj;
      return m.top == top && m.left == left && m.bottom == bottom && m.right == right;
   }

   public int hashCode() {
      // Weighted sum truncated to int, so equal margins give equal codes; e.g. top 1, left 0.5,
      // bottom 1, right 0.5 gives 1000 + 50 + 10 + 0.5 = 1060.
      return (int) (top * 1000 + left * 100 + bottom * 10 + right);
   }

   public Object clone() {
      return new Margin(this);
   }

   public String toString() {
      return "[" + top + "," + left + "," + bottom + "," + right + "]";
   }

   public double top, left, bottom, right;
}
