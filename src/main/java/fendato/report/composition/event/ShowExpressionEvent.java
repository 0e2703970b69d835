package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * ShowExpressionEvent, a user step sent to the worksheet service.
 */
public class ShowExpressionEvent extends WorksheetEvent {
   public ShowExpressionEvent(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
