package fendato.util.team;

import java.util.Vector;

/**
 * Takes a set of locks together: all of them, or none.
 */
public class LockServant {
   /**
    * Drop the requests (the locks taken stay).
    */
   public void reset() {
      requests.removeAllElements();
      taken.removeAllElements();
   }

   public void addLockRequest(LockRequest req) {
      requests.addElement(req);
   }

   /**
    * Take the requested locks.
    * @return the locks others hold that stopped it (none taken then), or null if all taken.
    */
   public Lock[] doLock() {
      Vector failed = new Vector();
      taken.removeAllElements();

      for(int i = 0; i < requests.size(); i++) {
         LockRequest req = (LockRequest) requests.elementAt(i);
         LockRepository rep = LockRepository.Center.getRepository(req.getType());
         boolean had = rep.getLock(req.getType(), req.getName()) != null;
         Lock other = rep.lock(req);

         if(other != null) {
            failed.addElement(other);
         }
         else if(!had) {
            taken.addElement(rep.getLock(req.getType(), req.getName()));
         }
      }

      if(failed.size() > 0) {
         release(taken);
         return (Lock[]) failed.toArray(new Lock[0]);
      }

      return null;
   }

   /**
    * Release the locks this servant took.
    */
   public void doUnlock() {
      doUnlock(false);
   }

   /**
    * Release the requested locks this user holds.
    * @param all true to release every requested lock held by this user, false for only the
    * ones this servant took.
    */
   public void doUnlock(boolean all) {
      if(!all) {
         release(taken);
         return;
      }

      for(int i = 0; i < requests.size(); i++) {
         LockRequest req = (LockRequest) requests.elementAt(i);
         LockRepository rep = LockRepository.Center.getRepository(req.getType());
         Lock lock = rep.getLock(req.getType(), req.getName());

         if(lock != null && lock.getUser().equals(req.getUser()) &&
            lock.getAddress().equals(req.getAddress()))
         {
            rep.unlock(lock);
         }
      }

      taken.removeAllElements();
   }

   private static void release(Vector locks) {
      for(int i = 0; i < locks.size(); i++) {
         Lock lock = (Lock) locks.elementAt(i);
         LockRepository.Center.getRepository(lock.getType()).unlock(lock);
      }

      locks.removeAllElements();
   }

   private Vector requests = new Vector();
   private Vector taken = new Vector();
}
