package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditConditionEvent, a user step sent to the worksheet service.
 */
public class EditConditionEvent extends WorksheetEvent {
   public EditConditionEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
