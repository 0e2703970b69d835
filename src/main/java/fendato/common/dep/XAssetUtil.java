package fendato.common.dep;

import fendato.report.ReportLog;
import fendato.uql.asset.AbstractSheet;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.erm.XDataModel;
import fendato.uql.service.DataSourceRegistry;
import fendato.util.Catalog;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Utility methods of the assets.
 */
public class XAssetUtil {
   /**
    * Get the type keys of all asset kinds, in the order their assets are listed.
    */
   public static List getXAssetTypes() {
      return Arrays.asList(TYPES);
   }

   /**
    * Get the dependencies of a sheet of the asset repository on the worksheets and viewsheets
    * it is built on.
    * @param asset the sheet's asset.
    * @param entry the sheet's entry.
    * @param type the dependency type.
    */
   public static XAssetDependency[] getSheetDependencies(XAsset asset, AssetEntry entry,
                                                         int type)
   {
      Vector deps = new Vector();
      AssetRepository rep = AssetUtil.getAssetRepository(false);
      AbstractSheet sheet = null;

      try {
         sheet = rep == null ? null : rep.getSheet(entry, null, false, false);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      AssetEntry[] entries = sheet == null ? new AssetEntry[0] : sheet.getOuterDependents();

      for(int i = 0; i < entries.length; i++) {
         XAsset depended = entries[i].isViewsheet() ? new ViewsheetAsset(entries[i]) :
            new WorksheetAsset(entries[i]);
         String desc = Catalog.getString("common.xasset.depends", entry.getDescription(),
                                         entries[i].getDescription());
         deps.add(new XAssetDependency(depended, asset, type, desc));
      }

      return (XAssetDependency[]) deps.toArray(new XAssetDependency[deps.size()]);
   }

   /**
    * Get the data source of a data model, or the model's name if the registry holds no such
    * model (models are named after their data sources).
    */
   static String getDataSource(String model) {
      try {
         XDataModel dmodel = DataSourceRegistry.getRegistry().getDataModel(model);

         if(dmodel != null && dmodel.getDataSource() != null) {
            return dmodel.getDataSource();
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      return model;
   }

   private static final String[] TYPES = {
      "XDATASOURCE", "XPARTITION", "XLOGICALMODEL", "VPM", "XQUERY", "WORKSHEET",
      "VIEWSHEET", "VSSNAPSHOT", "SCRIPT", "TABLESTYLE", "BEAN", "PARAMETERSHEET",
      "METAREPORT", "DATACYCLE", "REPLET", "SCHEDULETASK", "METRIC", "TARGET", "DASHBOARD"
   };
}
