package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditDateRangeEvent, a user step sent to the worksheet service.
 */
public class EditDateRangeEvent extends WorksheetEvent {
   public EditDateRangeEvent() {
   }

   public EditDateRangeEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
