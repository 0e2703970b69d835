package fendato.common.dep;

/**
 * The options of an asset import.
 */
public class XAssetConfig {
   /**
    * Create import options.
    * @param overwriting true if an existing asset of the same path may be replaced.
    */
   public XAssetConfig(boolean overwriting) {
      this.overwriting = overwriting;
   }

   /**
    * Check if an existing asset of the same path may be replaced.
    */
   public boolean isOverwriting() {
      return overwriting;
   }

   private boolean overwriting;
}
