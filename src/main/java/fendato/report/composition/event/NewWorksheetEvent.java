package fendato.report.composition.event;

import fendato.report.composition.AssetEvent;

/**
 * NewWorksheetEvent, a user step sent to the worksheet service.
 */
public class NewWorksheetEvent extends AssetEvent {
   public NewWorksheetEvent() {
   }
}
