package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditGroupingEvent, a user step sent to the worksheet service.
 */
public class EditGroupingEvent extends WorksheetEvent {
   public EditGroupingEvent() {
   }

   public EditGroupingEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
