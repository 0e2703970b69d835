package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * SetTableViewModeEvent, a user step sent to the worksheet service.
 */
public class SetTableViewModeEvent extends WorksheetEvent {
   public SetTableViewModeEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
