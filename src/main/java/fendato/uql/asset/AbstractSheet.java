package fendato.uql.asset;

import java.io.Serializable;

/**
 * A sheet stored in the asset repository.
 */
public abstract class AbstractSheet implements Serializable, Cloneable {
   /**
    * Get the last modified time.
    */
   public long getLastModified() {
      return lastModified;
   }

   public void setLastModified(long lastModified) {
      this.lastModified = lastModified;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private long lastModified = System.currentTimeMillis();
   private String description;
}
