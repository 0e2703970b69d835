package fendato.util.script;

import org.mozilla.javascript.Context;

/**
 * The script context the program's scripts run in.
 */
public class TimeoutContext extends Context {
   /**
    * Enter a script context on the current thread.
    */
   public static Context enter() {
      return Context.enter();
   }
}
