package fendato.report.composition;

import java.io.Serializable;

/**
 * An asset event is a user step that the analyzer sends to the worksheet
 * service. The service answers it with an asset command.
 */
public abstract class AssetEvent implements Serializable {
   /**
    * Get the id of the report the event comes from.
    */
   public String getReportID() {
      return reportID;
   }

   /**
    * Set the id of the report the event comes from.
    */
   public void setReportID(String reportID) {
      this.reportID = reportID;
   }

   private String reportID;
}
