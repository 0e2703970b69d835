package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditConditionEvent, a user step sent to the worksheet service.
 */
public class EditConditionEvent extends WorksheetEvent {
   public EditConditionEvent(String name) {
      this.name = name;
   }

   /**
    * Edit a new condition on a source (a query).
    */
   public EditConditionEvent(Object source) {
      this.source = source;
   }

   public Object getSource() {
      return source;
   }

   public String getName() {
      return name;
   }

   private String name;
   private Object source;
}
