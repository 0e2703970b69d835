package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * RedoEvent, a user step sent to the worksheet service.
 */
public class RedoEvent extends WorksheetEvent {
   public RedoEvent() {
   }
}
