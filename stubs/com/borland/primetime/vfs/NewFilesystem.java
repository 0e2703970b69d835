/*
 * Stand-in for the IDE host's file system of new files that are not written yet (the JBuilder
 * OpenTools API can't be had). The stand-in browser writes files at once, so it holds only the
 * urls given to add() until they are deleted.
 */
package com.borland.primetime.vfs;

import java.util.HashSet;
import java.util.Set;

public class NewFilesystem {
   public static final NewFilesystem FILESYSTEM = new NewFilesystem();

   public synchronized void add(Url url) {
      urls.add(url);
   }

   public synchronized boolean exists(Url url) {
      return urls.contains(url);
   }

   public synchronized boolean delete(Url url) {
      return urls.remove(url);
   }

   private final Set<Url> urls = new HashSet<>();
}
