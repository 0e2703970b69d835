/*
 * Represents one scorecard metric, identified by name, as an asset. Its dependencies are the
 * worksheet named by the metric's asset and its detail report. Both are looked up through the
 * ScorecardManager each time getDependencies runs. The "<class name>^<name>" identifier lets
 * parseIdentifier and toIdentifier round-trip the name.
 */
package fendato.common.dep;

import fendato.analytic.alert.Metric;
import fendato.analytic.alert.ScorecardManager;
import fendato.sree.ServerReportEntry;
import fendato.uql.asset.AssetEntry;

import java.util.Vector;

/**
 * MetricAsset represents the metric in xasset dependencies.
 *
 */
public class MetricAsset extends AbstractXAsset {
   public static final String METRIC = "METRIC";

   public MetricAsset() {
   }

   public MetricAsset(String path) {
      this();
      this.metric = path;
   }

   public XAssetDependency[] getDependencies() {
      Vector<XAssetDependency> dep = new Vector<>();
      ScorecardManager manager = ScorecardManager.getScorecardManager();
      Metric metric = manager.getMetric(this.metric);

      // An unknown metric yields an empty array, not null.
      if(metric != null) {
         String ws = metric.getAsset();

         if(ws != null) {
            // The stored asset string is turned back into an AssetEntry, so the worksheet
            // dependency and its description both come from that entry.
            AssetEntry entry = AssetEntry.createAssetEntry(ws);
            String desc = generateDescription(
               catalog.getString("common.xasset.metric", metric.getName()),
               entry.getDescription());


            dep.add(new XAssetDependency(
               new WorksheetAsset(entry), this, XAssetDependency.METRIC_WORKSHEET, desc));
         }

         String replet = metric.getDetailReport();

         // The two checks are independent. A metric with only a detail report still yields exactly
         // one dependency, of type METRIC_REPLET.
         if(replet != null) {
            ServerReportEntry rentry = new ServerReportEntry(replet, null);
            String desc = generateDescription(
               catalog.getString("common.xasset.metric", metric.getName()),
               catalog.getString("common.xasset.replet", replet));

            dep.add(new XAssetDependency(
               new RepletAsset(rentry), this, XAssetDependency.METRIC_REPLET, desc));
         }
      }

      return dep.toArray(new XAssetDependency[dep.size()]);
   }

   public String getPath() {
      return metric;
   }

   public String getType() {
      return METRIC;
   }

   public String getUser() {
      return null;
   }

   public void parseIdentifier(String id) {
      // An id naming another class leaves the current name unchanged. For example,
      // "fendato.common.dep.MetricAsset^Sales" sets the name to "Sales".
      int index = id.indexOf("^");

      if(!id.substring(0, index).equals(getClass().getName())) {
         return;
      }

      metric = id.substring(index + 1);
   }

   /**
    * Only the path is kept; the name argument is ignored.
    */
   public void parseIdentifier(String path, String name) {
      this.metric = path;
   }

   public String toIdentifier() {
      return this.getClass().getName() + "^" + metric;
   }

   private String metric;
}
