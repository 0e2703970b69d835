/*
 * Stand-in for the IDE host's virtual file system URL (the JBuilder OpenTools API can't be had):
 * a plain file path.
 */
package com.borland.primetime.vfs;

import java.io.File;

public class Url {
   public Url(File file) {
      this.file = file.getAbsoluteFile();
   }

   public File getFileObject() {
      return file;
   }

   public Url getParent() {
      File parent = file.getParentFile();
      return parent == null ? null : new Url(parent);
   }

   /** The last part of the path, e.g. "sales.srt". */
   public String getName() {
      return file.getName();
   }

   /** The full path. */
   public String getFullName() {
      return file.getPath();
   }

   /** The full path, as used for local files. */
   public String getFile() {
      return file.getPath();
   }

   public boolean equals(Object obj) {
      return obj instanceof Url && ((Url) obj).file.equals(file);
   }

   public int hashCode() {
      return file.hashCode();
   }

   public String toString() {
      return "file://" + file.getPath();
   }

   private final File file;
}
