package fendato.sree.internal;

import fendato.report.ReportLog;
import fendato.sree.RepletRegistry;
import fendato.sree.ServerReportEntry;
import fendato.sree.SreeLog;
import fendato.sree.store.ArchiveEngine;
import fendato.sree.store.ReportArchive;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Lists the reports of the server for a user: the replets of the repository and the reports of
 * the archive.
 */
public class ServerReportManager {
   /**
    * Create a manager for a user, or for the global repository with null.
    */
   public ServerReportManager(Principal user) {
      this.user = user == null ? null : user.getName();
   }

   /**
    * Get the replets of the repository as ServerReportEntry items.
    */
   public Enumeration getReportEntries() {
      Vector entries = new Vector();

      try {
         String[] names = RepletRegistry.getRegistry(user).getRepletNames();

         for(int i = 0; i < names.length; i++) {
            entries.add(new ServerReportEntry(names[i], user));
         }
      }
      catch(Exception ex) {
         SreeLog.print(ex, ReportLog.ERROR);
      }

      return entries.elements();
   }

   /**
    * Get the reports of the archive as report entries.
    */
   public Enumeration getArchiveEntries() {
      ReportArchive archive = ArchiveEngine.getReportArchive(user);
      return archive == null ? Collections.emptyEnumeration() : archive.getReportEntries();
   }

   private final String user;
}
