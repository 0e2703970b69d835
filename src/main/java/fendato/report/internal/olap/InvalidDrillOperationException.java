package fendato.report.internal.olap;

/**
 * A drill that the dimension can't make (no level below or above).
 */
public class InvalidDrillOperationException extends Exception {
   public InvalidDrillOperationException(String msg) {
      super(msg);
   }
}
