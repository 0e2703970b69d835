/*
 * Stand-in for the IDE host's virtual file system entry points (the JBuilder OpenTools API can't
 * be had): local files only.
 */
package com.borland.primetime.vfs;

public class VFS {
   public static boolean exists(Url url) {
      return FileFilesystem.FILESYSTEM.exists(url) || NewFilesystem.FILESYSTEM.exists(url);
   }

   public static boolean delete(Url url) {
      boolean n = NewFilesystem.FILESYSTEM.delete(url);
      return FileFilesystem.FILESYSTEM.delete(url) || n;
   }
}
