/*
 * Keeps the locks of one kind of item in a table keyed by item name, and Center hands out one
 * shared repository per kind, made on first request. lock and unlock change the table while
 * holding this repository's monitor, then call fireEvent outside it. fireEvent tells the listeners
 * from a copy of the listener list. A repeated request from the holder's own address and user
 * succeeds without a new lock or an event, and unlock acts only on the very lock object held.
 */
package fendato.util.team;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The locks of one kind of library item, by item name.
 */
public class LockRepository {
   /**
    * The repositories, one a kind.
    */
   public static class Center {
      /**
       * Synchronized on Center, so two threads asking for a new kind at once get one shared
       * repository, not two.
       */
      public static synchronized LockRepository getRepository(String type) {
         LockRepository rep = (LockRepository) reps.get(type);

         if(rep == null) {
            reps.put(type, rep = new LockRepository(type));
         }

         return rep;
      }

      private static Hashtable reps = new Hashtable();
   }

   protected LockRepository(String type) {
      this.type = type;
   }

   public String getType() {
      return type;
   }

   /**
    * The lock on an item, or null.
    */
   public synchronized Lock getLock(String type, String name) {
      return (Lock) locks.get(name);
   }

   /**
    * All locks of a kind.
    */
   public synchronized Lock[] getLocks(String type) {
      return (Lock[]) locks.values().toArray(new Lock[0]);
   }

   /**
    * Take a lock; answers the lock another holds on the item, or null when taken.
    */
   public Lock lock(LockRequest req) {
      Lock lock;

      synchronized(this) {
         lock = (Lock) locks.get(req.getName());

         // Asking again for a lock you already hold answers null as a success; a lock held by any
         // other address or user is answered back.
         if(lock != null) {
            return lock.getAddress().equals(req.getAddress()) &&
               lock.getUser().equals(req.getUser()) ? null : lock;
         }

         lock = new Lock(req.getType(), req.getName(), req.getAddress(), req.getUser());
         locks.put(req.getName(), lock);
      }

      // The event is fired after the monitor is released, so listeners run without holding this
      // repository's lock.
      fireEvent(lock, true);
      return null;
   }

   public void unlock(Lock lock) {
      synchronized(this) {
         // Compared by identity: a lock that was already released and replaced for the same name
         // is left in place, and no event fires.
         if(locks.get(lock.getName()) != lock) {
            return;
         }

         locks.remove(lock.getName());
      }

      fireEvent(lock, false);
   }

   public synchronized void addLockChangeListener(LockChangeListener listener) {
      listeners.addElement(listener);
   }

   public synchronized void removeLockChangeListener(LockChangeListener listener) {
      listeners.removeElement(listener);
   }

   private void fireEvent(Lock lock, boolean locked) {
      Vector v;

      synchronized(this) {
         // The copy lets listeners add or remove listeners while being told without changing this
         // loop.
         v = (Vector) listeners.clone();
      }

      LockChangeEvent evt = new LockChangeEvent(this, lock, locked);

      for(Enumeration e = v.elements(); e.hasMoreElements();) {
         ((LockChangeListener) e.nextElement()).lockChanged(evt);
      }
   }

   private String type;
   private Hashtable locks = new Hashtable();
   private Vector listeners = new Vector();
}
