package fendato.uql.asset;

import java.io.InputStream;

/**
 * A report stored in a repository: its path, owner and stored template.
 */
public abstract class ReportEntry implements Cloneable, java.io.Serializable {
   /**
    * Get the path of the report.
    */
   public abstract String getPath();

   /**
    * Get the owner of the report, or null for a global report.
    */
   public abstract String getUser();

   /**
    * Get where the report's template is stored, or null if it has none.
    */
   public abstract String getStoragePath();

   /**
    * Open the report's template (.srt), or give null if it has none.
    */
   public abstract InputStream getInputStream() throws Exception;

   @Override
   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }
}
