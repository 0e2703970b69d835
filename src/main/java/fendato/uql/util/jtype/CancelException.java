package fendato.uql.util.jtype;

/**
 * The user cancelled resolving a type.
 */
public class CancelException extends RuntimeException {
   public CancelException() {
      super("Cancelled");
   }
}
