package fendato.util;

import java.security.Principal;

/**
 * A thread that carries the principal and the administrative flag of the
 * thread that created it, so work done for a user in the background runs
 * as that user.
 */
public class GroupedThread extends Thread {
   public GroupedThread() {
      Thread current = Thread.currentThread();

      if(current instanceof GroupedThread) {
         principal = ((GroupedThread) current).principal;
         administrative = ((GroupedThread) current).administrative;
      }

      setDaemon(true);
   }

   public Principal getPrincipal() {
      return principal;
   }

   public void setPrincipal(Principal principal) {
      this.principal = principal;
   }

   public boolean isAdministrative() {
      return administrative;
   }

   public void setAdministrative(boolean administrative) {
      this.administrative = administrative;
   }

   /**
    * Check if the current thread runs administrative work.
    */
   public static boolean isThreadAdministrative() {
      Thread current = Thread.currentThread();
      return current instanceof GroupedThread &&
         ((GroupedThread) current).administrative;
   }

   private Principal principal;
   private boolean administrative;
}
