package fendato.report.composition;

/**
 * A worksheet event is an asset event aimed at one open worksheet, named by
 * its management id.
 */
public abstract class WorksheetEvent extends AssetEvent {
   /**
    * Get the management id of the worksheet.
    */
   public String getID() {
      return id;
   }

   /**
    * Set the management id of the worksheet.
    */
   public void setID(String id) {
      this.id = id;
   }

   private String id;
}
