package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * LayoutEvent, a user step sent to the worksheet service.
 */
public class LayoutEvent extends WorksheetEvent {
   public LayoutEvent() {
   }
}
