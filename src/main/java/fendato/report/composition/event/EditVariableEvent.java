package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditVariableEvent, a user step sent to the worksheet service.
 */
public class EditVariableEvent extends WorksheetEvent {
   public EditVariableEvent() {
   }

   public EditVariableEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
