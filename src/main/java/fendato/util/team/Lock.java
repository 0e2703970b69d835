package fendato.util.team;

/**
 * A lock on a library item (a bean, parameter sheet, meta template, script, table style ...),
 * held by a user at an address.
 */
public class Lock implements java.io.Serializable {
   public Lock(String type, String name, String addr, String user) {
      this.type = type;
      this.name = name;
      this.addr = addr;
      this.user = user;
      this.time = System.currentTimeMillis();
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

   public long getTime() {
      return time;
   }

   public String toString() {
      return fendato.util.Catalog.getString("Locked by") + " " + user + "@" + addr;
   }

   private String type, name, addr, user;
   private long time;
}
