package fendato.sree.store;

import fendato.report.ReportEnv;

import java.io.File;

/**
 * Gives the report archive: the folder named by the setting "archive.dir", with a subfolder a
 * user for the users' archives.
 */
public class ArchiveEngine {
   /**
    * Get the archive of a user (the global one for null), or null if no archive is set.
    */
   public static ReportArchive getReportArchive(String user) {
      String dir = ReportEnv.getProperty("archive.dir");

      if(dir == null) {
         return null;
      }

      return new ReportArchive(user == null ? new File(dir) : new File(dir, user), user);
   }
}
