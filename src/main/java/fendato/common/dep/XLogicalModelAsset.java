/*
 * Represents one logical model by a path that joins its data model name and its model name with
 * '^'. getDependencies looks the model up in the registry and reports at most one dependency: the
 * partition it is built on, as an XPartitionAsset whose path joins the data model and the
 * partition name. Identifiers put the class name and '^' before the path, so parseIdentifier takes
 * everything after the first '^' as the path.
 */
package fendato.common.dep;

import fendato.report.ReportLog;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.service.DataSourceRegistry;

/**
 * A logical model of a data model, by "<data model>^<model>". It depends on the partition it
 * is built on.
 */
public class XLogicalModelAsset extends AbstractXAsset {
   public static final String XLOGICALMODEL = "XLOGICALMODEL";

   public XLogicalModelAsset() {
   }

   public XLogicalModelAsset(String path) {
      this.path = path;
   }

   public XAssetDependency[] getDependencies() {
      // The path is split at its first '^', so "sales^Orders" gives data model "sales" and model
      // "Orders".
      int idx = path.indexOf("^");
      String ds = path.substring(0, idx);
      String name = path.substring(idx + 1);
      XLogicalModel lmodel = null;

      try {
         XDataModel model = DataSourceRegistry.getRegistry().getDataModel(ds);
         // A registry error is logged and handled like a missing model, so the result is an empty
         // array.
         lmodel = model == null ? null : model.getLogicalModel(name);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      if(lmodel == null || lmodel.getPartition() == null) {
         return new XAssetDependency[0];
      }

      String desc = generateDescription(
         catalog.getString("common.xasset.dataSource1", name, ds),
         catalog.getString("common.xasset.partition", lmodel.getPartition(), ds));

      return new XAssetDependency[] {
         new XAssetDependency(new XPartitionAsset(ds + "^" + lmodel.getPartition()), this,
                              XAssetDependency.XLOGICALMODEL_XPARTITION, desc)};
   }

   public String getPath() {
      return path;
   }

   public String getType() {
      return XLOGICALMODEL;
   }

   public String getUser() {
      return null;
   }

   /**
    * Identifiers look like "<class name>^<data model>^<model>"; an id of another class is
    * ignored.
    */
   public void parseIdentifier(String id) {
      int idx = id.indexOf("^");

      if(id.substring(0, idx).equals(getClass().getName())) {
         path = id.substring(idx + 1);
      }
   }

   public void parseIdentifier(String path, String user) {
      this.path = path;
   }

   public String toIdentifier() {
      return getClass().getName() + "^" + path;
   }

   private String path;
}
