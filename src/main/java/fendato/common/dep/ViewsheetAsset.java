package fendato.common.dep;

import fendato.uql.asset.AbstractSheet;
import fendato.uql.asset.AssetEntry;
import fendato.uql.viewsheet.Viewsheet;

/**
 * A viewsheet of the asset repository, by its asset entry. It depends on the sheets it is built
 * on.
 */
public class ViewsheetAsset extends AbstractSheetAsset {
   public static final String VIEWSHEET = "VIEWSHEET";

   public ViewsheetAsset() {
   }

   public ViewsheetAsset(AssetEntry viewsheet) {
      this.viewsheet = viewsheet;
   }

   public XAssetDependency[] getDependencies() {
      return XAssetUtil.getSheetDependencies(this, viewsheet,
                                             XAssetDependency.VIEWSHEET_WORKSHEET);
   }

   public String getPath() {
      return viewsheet.getPath();
   }

   public String getType() {
      return VIEWSHEET;
   }

   public String getUser() {
      return viewsheet.getUser();
   }

   /**
    * Identifiers look like "<class name>^<asset entry identifier>"; an id of another class is
    * ignored.
    */
   public void parseIdentifier(String id) {
      int idx = id.indexOf("^");

      if(id.substring(0, idx).equals(getClass().getName())) {
         viewsheet = AssetEntry.createAssetEntry(id.substring(idx + 1));
      }
   }

   /**
    * A viewsheet with an owner is a user's, else a global one.
    */
   public void parseIdentifier(String path, String user) {
      int scope = user != null ? AssetEntry.USER_SCOPE : AssetEntry.GLOBAL_SCOPE;
      viewsheet = new AssetEntry(scope, AssetEntry.VIEWSHEET, path, user);
   }

   public String toIdentifier() {
      return getClass().getName() + "^" + viewsheet.toIdentifier();
   }

   @Override
   public AssetEntry getAssetEntry() {
      return viewsheet;
   }

   @Override
   protected AbstractSheet getSheet() {
      return new Viewsheet();
   }

   private AssetEntry viewsheet;
}
