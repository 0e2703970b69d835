package fendato.uql.asset.internal;

import fendato.uql.asset.AssetRepository;

/**
 * The asset repositories of the program and the worksheet grid defaults.
 */
public class AssetUtil {
   /**
    * The default row height and column width of a worksheet grid.
    */
   public static final int defh = 18;
   public static final int defw = 80;

   /**
    * Get the repository used at design time (true) or at run time.
    */
   public static AssetRepository getAssetRepository(boolean design) {
      return design ? designRep : runtimeRep != null ? runtimeRep : designRep;
   }

   public static void setAssetRepository(boolean design,
                                         AssetRepository rep)
   {
      if(design) {
         designRep = rep;
      }
      else {
         runtimeRep = rep;
      }
   }

   private static AssetRepository designRep;
   private static AssetRepository runtimeRep;
}
