package fendato.report;

/**
 * A painter of a set size, which it scales its content to.
 */
public interface ScaledPainter extends Painter {
   /**
    * The size in inches.
    */
   public Size getSize();
}
