package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * NameConditionEvent, a user step sent to the worksheet service.
 */
public class NameConditionEvent extends WorksheetEvent {
   public NameConditionEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
