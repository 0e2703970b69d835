package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * SetTableHierarchicalEvent, a user step sent to the worksheet service.
 */
public class SetTableHierarchicalEvent extends WorksheetEvent {
   public SetTableHierarchicalEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
