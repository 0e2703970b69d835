package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * RemoveAssemblyEvent, a user step sent to the worksheet service.
 */
public class RemoveAssemblyEvent extends WorksheetEvent {
   public RemoveAssemblyEvent(Object names) {
      this.names = names;
   }

   public Object getNames() {
      return names;
   }

   private Object names;
}
