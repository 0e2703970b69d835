package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * UpdateMirrorEvent, a user step sent to the worksheet service.
 */
public class UpdateMirrorEvent extends WorksheetEvent {
   public UpdateMirrorEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
