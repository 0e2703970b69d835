/*
 * Stand-in for the IDE host's project paths (the JBuilder OpenTools API can't be had).
 */
package com.borland.jbuilder.paths;

import com.borland.primetime.vfs.Url;

public class PathSet {
   public PathSet(Url[] sourcePath, Url workingDirectory) {
      this.sourcePath = sourcePath;
      this.workingDirectory = workingDirectory;
   }

   public Url[] getSourcePath() {
      return sourcePath;
   }

   public Url getWorkingDirectory() {
      return workingDirectory;
   }

   private final Url[] sourcePath;
   private final Url workingDirectory;
}
