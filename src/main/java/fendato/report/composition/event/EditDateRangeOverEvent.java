/*
 * Carries a date range edit: the old name, a new name and the condition as an Object, all set
 * once. Both names are kept side by side, so a reader can compare them.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditDateRangeOverEvent, a user step sent to the worksheet service.
 */
public class EditDateRangeOverEvent extends WorksheetEvent {
   public EditDateRangeOverEvent(String name, String newName, Object condition) {
      this.name = name;
      this.newName = newName;
      this.condition = condition;
   }

   public String getName() {
      return name;
   }

   public String getNewName() {
      return newName;
   }

   public Object getCondition() {
      return condition;
   }

   private String name;
   private String newName;
   private Object condition;
}
