package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * SetPrimaryAssemblyEvent, a user step sent to the worksheet service.
 */
public class SetPrimaryAssemblyEvent extends WorksheetEvent {
   public SetPrimaryAssemblyEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
