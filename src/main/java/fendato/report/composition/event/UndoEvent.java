package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * UndoEvent, a user step sent to the worksheet service.
 */
public class UndoEvent extends WorksheetEvent {
   public UndoEvent() {
   }
}
