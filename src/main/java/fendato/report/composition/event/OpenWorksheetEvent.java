package fendato.report.composition.event;

import fendato.report.composition.AssetEvent;

/**
 * OpenWorksheetEvent, a user step sent to the worksheet service.
 */
public class OpenWorksheetEvent extends AssetEvent {
   public OpenWorksheetEvent(Object entry) {
      this.entry = entry;
   }

   public Object getEntry() {
      return entry;
   }

   private Object entry;
}
