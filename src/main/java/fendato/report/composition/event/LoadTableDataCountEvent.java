package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * LoadTableDataCountEvent, a user step sent to the worksheet service.
 */
public class LoadTableDataCountEvent extends WorksheetEvent {
   public LoadTableDataCountEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
