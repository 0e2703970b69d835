package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * SetTableDataModeEvent, a user step sent to the worksheet service.
 */
public class SetTableDataModeEvent extends WorksheetEvent {
   public SetTableDataModeEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
