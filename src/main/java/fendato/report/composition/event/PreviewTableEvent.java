/*
 * Immutable request pairing a name with a preview ID string; the constructor stores both as given,
 * and the getters return them unchanged, null included.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * PreviewTableEvent, a user step sent to the worksheet service.
 */
public class PreviewTableEvent extends WorksheetEvent {
   public PreviewTableEvent(String name, String previewID) {
      this.name = name;
      this.previewID = previewID;
   }

   public String getName() {
      return name;
   }

   public String getPreviewID() {
      return previewID;
   }

   private String name;
   private String previewID;
}
