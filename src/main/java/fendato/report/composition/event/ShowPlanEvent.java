package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * ShowPlanEvent, a user step sent to the worksheet service.
 */
public class ShowPlanEvent extends WorksheetEvent {
   public ShowPlanEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
