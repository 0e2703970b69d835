package fendato.util.gui;

/**
 * Checks the number of a number field.
 */
public interface NumFieldValidator {
   public boolean isValid(double val);

   /**
    * Why a number is refused.
    */
   public String getMessage();
}
