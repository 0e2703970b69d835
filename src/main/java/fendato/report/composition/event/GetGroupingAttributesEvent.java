package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * GetGroupingAttributesEvent, a user step sent to the worksheet service.
 */
public class GetGroupingAttributesEvent extends WorksheetEvent {
   public GetGroupingAttributesEvent(Object source) {
      this.source = source;
   }

   public Object getSource() {
      return source;
   }

   private Object source;
}
