package fendato.common.dep;

import fendato.report.ReportSheet;
import fendato.uql.asset.AbstractSheet;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.Worksheet;

/**
 * A worksheet of the asset repository, by its asset entry; a worksheet of a report's own scope
 * also knows its report. It depends on the sheets, queries and data sources it is built on.
 */
public class WorksheetAsset extends AbstractSheetAsset {
   public static final String WORKSHEET = "WORKSHEET";

   public WorksheetAsset() {
   }

   public WorksheetAsset(AssetEntry worksheet) {
      this.worksheet = worksheet;
   }

   /**
    * Create the asset of a worksheet of a report's own scope.
    */
   public WorksheetAsset(AssetEntry worksheet, ReportSheet report) {
      this(worksheet);
      this.report = report;
   }

   public XAssetDependency[] getDependencies() {
      return XAssetUtil.getSheetDependencies(this, worksheet,
                                             XAssetDependency.WORKSHEET_WORKSHEET);
   }

   /**
    * Get the report of a worksheet of a report's own scope, or null.
    */
   public ReportSheet getReport() {
      return report;
   }

   public String getPath() {
      return worksheet.getPath();
   }

   public String getType() {
      return WORKSHEET;
   }

   public String getUser() {
      return worksheet.getUser();
   }

   /**
    * Identifiers look like "<class name>^<asset entry identifier>"; an id of another class is
    * ignored.
    */
   public void parseIdentifier(String id) {
      int idx = id.indexOf("^");

      if(id.substring(0, idx).equals(getClass().getName())) {
         worksheet = AssetEntry.createAssetEntry(id.substring(idx + 1));
      }
   }

   /**
    * A worksheet with an owner is a user's, else a global one.
    */
   public void parseIdentifier(String path, String user) {
      int scope = user != null ? AssetEntry.USER_SCOPE : AssetEntry.GLOBAL_SCOPE;
      worksheet = new AssetEntry(scope, AssetEntry.WORKSHEET, path, user);
   }

   public String toIdentifier() {
      return getClass().getName() + "^" + worksheet.toIdentifier();
   }

   @Override
   public AssetEntry getAssetEntry() {
      return worksheet;
   }

   @Override
   protected AbstractSheet getSheet() {
      return new Worksheet();
   }

   private AssetEntry worksheet;
   private transient ReportSheet report;
}
