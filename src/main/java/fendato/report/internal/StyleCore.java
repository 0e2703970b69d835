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

   /**
    * True while the report is in a designer.
    */
   public boolean isDesignTime() {
      return designTime;
   }

   public void setDesignTime(boolean designTime) {
      this.designTime = designTime;
   }

   private boolean designTime = false;
}
