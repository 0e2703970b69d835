package fendato.report.internal;

import java.security.Principal;

/**
 * The key ring: the folder that holds the user's registries and keys.
 */
public class KeyRing {
   /**
    * Set the folder of the default key ring.
    */
   public static void setDefaultKey(String home) {
      key = new KeyRing(home);
   }

   /**
    * Get the default key ring.
    */
   public static KeyRing getKey() {
      return key;
   }

   /**
    * The user the current work runs for: the desktop tools run for no signed-in user.
    */
   public static Principal getContextPrincipal() {
      return null;
   }

   private KeyRing(String home) {
      this.home = home;
   }

   /**
    * Get the folder of this key ring.
    */
   public String getHome() {
      return home;
   }

   private final String home;
   private static KeyRing key = new KeyRing(System.getProperty("user.dir"));
}
