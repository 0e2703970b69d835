package fendato.sree.store;

import fendato.uql.asset.ReportEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An archive of reports: a folder whose subfolders are the archive's folders and whose .srt
 * files are the archived reports, named by their path without the extension.
 */
public class ReportArchive {
   public ReportArchive(File root, String user) {
      this.root = root;
      this.user = user;
   }

   /**
    * Check if a folder of the archive exists.
    */
   public boolean folderExists(String path) {
      return new File(root, path).isDirectory();
   }

   /**
    * Get the archived reports as report entries.
    */
   public Enumeration getReportEntries() {
      Vector entries = new Vector();
      list(root, "", entries);
      return entries.elements();
   }

   private void list(File dir, String prefix, Vector entries) {
      File[] files = dir.listFiles();

      for(int i = 0; files != null && i < files.length; i++) {
         String name = prefix + files[i].getName();

         if(files[i].isDirectory()) {
            list(files[i], name + "/", entries);
         }
         else if(name.endsWith(".srt")) {
            entries.add(new Entry(name.substring(0, name.length() - 4), files[i]));
         }
      }
   }

   private class Entry extends ReportEntry {
      Entry(String path, File file) {
         this.path = path;
         this.file = file;
      }

      public String getPath() {
         return path;
      }

      public String getUser() {
         return user;
      }

      public String getStoragePath() {
         return file.getPath();
      }

      public InputStream getInputStream() throws Exception {
         return new FileInputStream(file);
      }

      private final String path;
      private final File file;
   }

   private final File root;
   private final String user;
}
