package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * ResetVariablesEvent, a user step sent to the worksheet service.
 */
public class ResetVariablesEvent extends WorksheetEvent {
   public ResetVariablesEvent() {
   }
}
