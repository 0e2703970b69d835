/*
 * Stand-in for the IDE host's local file system (the JBuilder OpenTools API can't be had).
 */
package com.borland.primetime.vfs;

public class FileFilesystem {
   public static final FileFilesystem FILESYSTEM = new FileFilesystem();

   public boolean exists(Url url) {
      return url != null && url.getFileObject().exists();
   }

   public boolean delete(Url url) {
      return url != null && url.getFileObject().delete();
   }
}
