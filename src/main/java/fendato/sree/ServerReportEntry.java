package fendato.sree;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.uql.asset.ReportEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A replet of the report repository (RepletRegistry), by its path and owner. Its template is
 * the .srt file the registry names, relative to sree.home unless it is absolute.
 */
public class ServerReportEntry extends ReportEntry {
   /**
    * Create an entry.
    * @param path the replet path.
    * @param user the owner, or null for a global replet.
    */
   public ServerReportEntry(String path, String user) {
      this.path = path;
      this.user = user;
   }

   @Override
   public String getPath() {
      return path;
   }

   @Override
   public String getUser() {
      return user;
   }

   @Override
   public String getStoragePath() {
      try {
         String template = RepletRegistry.getRegistry(user).getTemplate(path);

         if(template == null) {
            return null;
         }

         File file = new File(template);
         return file.isAbsolute() ? template :
            new File(ReportEnv.getProperty("sree.home", "."), template).getPath();
      }
      catch(Exception ex) {
         SreeLog.print(ex, ReportLog.ERROR);
         return null;
      }
   }

   @Override
   public InputStream getInputStream() throws Exception {
      String file = getStoragePath();
      return file == null ? null : new FileInputStream(file);
   }

   private final String path;
   private final String user;
}
