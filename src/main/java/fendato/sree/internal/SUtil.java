package fendato.sree.internal;

import fendato.sree.RepletRegistry;

/**
 * Utility methods of the report server's repository.
 */
public class SUtil {
   /**
    * Check if a path is taken by an entry (a replet or a folder) of a user's repository (the
    * global one for null).
    */
   public static boolean isDuplicatedRepositoryPath(String path, String user) throws Exception {
      RepletRegistry registry = RepletRegistry.getRegistry(user);
      return registry.isReplet(path) || registry.isFolder(path);
   }

   /**
    * Check if a path that an entry of a type is to take is taken by an entry of the repository.
    */
   public static boolean isDuplicatedRepositoryPath(String path, String user, int type)
      throws Exception
   {
      return isDuplicatedRepositoryPath(path, user);
   }

   /**
    * Make sure a directory exists, making it and its missing parents. A relative path is taken
    * from the base directory.
    * @return true if the directory exists.
    */
   public static boolean verifyDirectory(String dir, String base) {
      java.io.File file = new java.io.File(dir);
      file = file.isAbsolute() ? file : new java.io.File(base, dir);
      return file.isDirectory() || file.mkdirs();
   }

   /**
    * Check if an array holds a string.
    */
   public static boolean contains(String[] arr, String str) {
      return java.util.Arrays.asList(arr).contains(str);
   }

   /**
    * Get the folder of a path: "a/b/c" gives "a/b", "c" gives "/".
    */
   public static String getFolder(String path) {
      int idx = path == null ? -1 : path.lastIndexOf('/');
      return idx <= 0 ? "/" : path.substring(0, idx);
   }
}
