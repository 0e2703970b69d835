package fendato.analytic.alert;

/**
 * A scorecard metric: measured on a worksheet, with a report that shows its details.
 */
public class Metric {
   /**
    * Create a metric.
    * @param name the metric name.
    * @param asset the identifier of the worksheet's asset entry, or null.
    * @param detailReport the path of the detail replet, or null.
    */
   public Metric(String name, String asset, String detailReport) {
      this.name = name;
      this.asset = asset;
      this.detailReport = detailReport;
   }

   public String getName() {
      return name;
   }

   /**
    * Get the identifier of the worksheet's asset entry, or null.
    */
   public String getAsset() {
      return asset;
   }

   /**
    * Get the path of the detail replet, or null.
    */
   public String getDetailReport() {
      return detailReport;
   }

   private final String name;
   private final String asset;
   private final String detailReport;
}
