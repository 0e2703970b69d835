package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * CloseWorksheetEvent, a user step sent to the worksheet service.
 */
public class CloseWorksheetEvent extends WorksheetEvent {
   public CloseWorksheetEvent() {
   }
}
