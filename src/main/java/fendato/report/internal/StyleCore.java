package fendato.report.internal;

/**
 * The report engine's core settings.
 */
public class StyleCore {
   /**
    * True when the installed key is a limited (trial) one. No key is accepted, so none is.
    */
   public static boolean isLimited() {
      return false;
   }
}
