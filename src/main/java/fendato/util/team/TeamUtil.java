package fendato.util.team;

import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.InetAddress;

/**
 * The team functions of the designer: who the user is, and taking locks with a message to the
 * user when another holds them.
 */
public class TeamUtil {
   /**
    * The address and the name of this user: { address, user }.
    */
   public static String[] getAddrUser() {
      String addr;

      try {
         addr = InetAddress.getLocalHost().getHostAddress();
      }
      catch(Exception ex) {
         addr = "127.0.0.1";
      }

      return new String[] {addr, System.getProperty("user.name")};
   }

   /**
    * True if the item's lock is held by this user (or the item is not locked).
    */
   public static boolean checkUser(String type, String name) {
      Lock lock = LockRepository.Center.getRepository(type).getLock(type, name);
      String[] au = getAddrUser();
      return lock == null || lock.getAddress().equals(au[0]) && lock.getUser().equals(au[1]);
   }

   /**
    * True if a lock is held by this user.
    */
   public static boolean checkUser(Lock lock) {
      String[] au = getAddrUser();
      return lock.getAddress().equals(au[0]) && lock.getUser().equals(au[1]);
   }

   /**
    * Take the locks a servant was asked for.
    * @param parent the component to show a message over.
    * @param quiet true to take them without telling the user of a failure.
    * @return null if the locks were taken, else the locks others hold.
    */
   public static Object doLock(LockServant servant, Component parent, boolean quiet) {
      Lock[] failed = servant.doLock();

      if(failed != null && !quiet && parent != null) {
         StringBuilder msg = new StringBuilder(Catalog.getString("Locked by another user") +
                                               ":");

         for(int i = 0; i < failed.length; i++) {
            msg.append("\n").append(failed[i].getName()).append(": ").append(failed[i]);
         }

         GuiTool.showMessageDialog(parent, msg.toString());
      }

      return failed;
   }

   /**
    * The image of a lock this user holds.
    */
   public static Image getGreenLockImage() {
      return getImage("images/lock_green.gif");
   }

   /**
    * The image of a lock another user holds.
    */
   public static Image getRedLockImage() {
      return getImage("images/lock_red.gif");
   }

   private static Image getImage(String path) {
      java.net.URL url = TeamUtil.class.getResource(path);
      return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
   }
}
