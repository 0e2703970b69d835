package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * SetUpdateModeEvent, a user step sent to the worksheet service.
 */
public class SetUpdateModeEvent extends WorksheetEvent {
   public SetUpdateModeEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
