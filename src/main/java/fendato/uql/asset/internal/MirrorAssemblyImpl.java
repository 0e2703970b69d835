package fendato.uql.asset.internal;

import java.io.Serializable;

/**
 * What a mirror assembly mirrors: the assembly's name and, for an outer
 * mirror, the worksheet it lives in.
 */
public class MirrorAssemblyImpl implements Serializable, Cloneable {
   public MirrorAssemblyImpl(String assembly, String worksheet) {
      this.assembly = assembly;
      this.worksheet = worksheet;
   }

   public String getAssemblyName() {
      return assembly;
   }

   /**
    * An outer mirror mirrors an assembly of another worksheet.
    */
   public boolean isOuterMirror() {
      return worksheet != null;
   }

   /**
    * Get the identifier of the worksheet entry an outer mirror mirrors.
    */
   public String getWorksheet() {
      return worksheet;
   }

   public boolean isAutoUpdate() {
      return autoUpdate;
   }

   public void setAutoUpdate(boolean autoUpdate) {
      this.autoUpdate = autoUpdate;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private String assembly;
   private String worksheet;
   private boolean autoUpdate = true;
}
