package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditSortInfoEvent, a user step sent to the worksheet service.
 */
public class EditSortInfoEvent extends WorksheetEvent {
   public EditSortInfoEvent(String name, Object sorts) {
      this.name = name;
      this.sorts = sorts;
   }

   public String getName() {
      return name;
   }

   public Object getSorts() {
      return sorts;
   }

   private String name;
   private Object sorts;
}
