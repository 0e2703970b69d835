package fendato.report;

/**
 * The log of the report tools. Messages go to a delegate when one is set, else to the standard
 * error stream, when their level is at or above the threshold.
 */
public class ReportLog {
   /**
    * The level of messages only the panes' debugging wants.
    */
   public static final int GUI_DEBUG = 0;
   public static final int DEBUG = 1;
   public static final int INFO = 2;
   public static final int WARNING = 3;
   public static final int ERROR = 4;

   /**
    * Where the messages go instead of the standard error stream. A delegate implements either the
    * forms with a level, which then filters itself, or the plain forms, which get every message.
    */
   public interface Delegate {
      default void print(String msg, int level) {
         print(msg);
      }

      default void print(Throwable exc, int level) {
         print(exc);
      }

      default void print(String msg) {
         print(msg, INFO);
      }

      default void print(Throwable exc) {
         print(exc, ERROR);
      }

      default void setThreshold(int level) {
      }
   }

   public static void setDelegate(Delegate delegate) {
      ReportLog.delegate = delegate;

      if(delegate != null) {
         delegate.setThreshold(threshold);
      }
   }

   public static void setThreshold(int level) {
      threshold = level;

      if(delegate != null) {
         delegate.setThreshold(level);
      }
   }

   public static void print(String msg) {
      print(msg, INFO);
   }

   public static void print(String msg, int level) {
      if(delegate != null) {
         delegate.print(msg, level);
      }
      else if(level >= threshold) {
         System.err.println(msg);
      }
   }

   public static void print(Throwable exc) {
      print(exc, ERROR);
   }

   public static void print(Throwable exc, int level) {
      if(delegate != null) {
         delegate.print(exc, level);
      }
      else if(level >= threshold) {
         exc.printStackTrace();
      }
   }

   private static Delegate delegate;
   private static int threshold = INFO;
}
