package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditAggregateEvent, a user step sent to the worksheet service.
 */
public class EditAggregateEvent extends WorksheetEvent {
   public EditAggregateEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
