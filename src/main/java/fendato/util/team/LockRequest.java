package fendato.util.team;

/**
 * A request for a lock on a library item.
 */
public class LockRequest {
   public LockRequest(String type, String name, String addr, String user) {
      this(type, name, addr, user, 0L, false);
   }

   /**
    * @param timeout how long to wait for the lock in milliseconds (0: don't wait).
    * @param wait true to wait for the lock to be free.
    */
   public LockRequest(String type, String name, String addr, String user, long timeout,
                      boolean wait)
   {
      this.type = type;
      this.name = name;
      this.addr = addr;
      this.user = user;
      this.timeout = timeout;
      this.wait = wait;
   }

   public String getType() {
      return type;
   }

   public String getName() {
      return name;
   }

   public String getAddress() {
      return addr;
   }

   public String getUser() {
      return user;
   }

   public long getTimeout() {
      return timeout;
   }

   public boolean isWait() {
      return wait;
   }

   private String type, name, addr, user;
   private long timeout;
   private boolean wait;
}
