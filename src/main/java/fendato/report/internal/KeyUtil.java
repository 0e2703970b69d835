package fendato.report.internal;

import java.util.HashSet;
import java.util.Set;

/**
 * The product's licence key check. No key scheme is known here, so every key is refused and no
 * licensed component is available.
 */
public class KeyUtil {
   /**
    * Verify a key. Answers 0 for a key that is refused.
    */
   public static int verify(String key) {
      return 0;
   }

   /**
    * Verify a key of a kind ('R' for a report key). Answers 0 for a key that is refused.
    */
   public static int verify2(String key, char type) {
      return 0;
   }

   /**
    * Check whether the key allows the designer.
    */
   public static boolean checkDesignLicense(String key) {
      return false;
   }

   /**
    * Check whether the configured key (license.key) allows the designer.
    * @param root the component a key prompt would belong to.
    */
   public static boolean checkDesignLicense(java.awt.Component root) {
      return checkDesignLicense(fendato.report.ReportEnv.getProperty("license.key"));
   }

   /**
    * The days left on a trial key; 0 for a key that is refused.
    */
   public static int getDays(String key) {
      return 0;
   }

   /**
    * Make the components of the verified key available. With every key refused there are none.
    */
   public static void initComponents() {
      components.clear();
   }

   /**
    * Check whether a licensed component is available.
    */
   public static boolean isComponentAvailable(String component) {
      return components.contains(component);
   }

   private static final Set<String> components = new HashSet<>();
}
