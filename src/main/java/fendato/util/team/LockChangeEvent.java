package fendato.util.team;

import java.util.EventObject;

/**
 * Tells that a lock was taken or released.
 */
public class LockChangeEvent extends EventObject {
   public LockChangeEvent(Object source, Lock lock, boolean locked) {
      super(source);
      this.lock = lock;
      this.locked = locked;
   }

   public Lock getLock() {
      return lock;
   }

   /**
    * True if the lock was taken, false if released.
    */
   public boolean isLocked() {
      return locked;
   }

   private Lock lock;
   private boolean locked;
}
