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
    * Get the build number of the program: the report.build property, empty if not set.
    */
   public static String getBuildNumber() {
      return fendato.report.ReportEnv.getProperty("report.build", "");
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
