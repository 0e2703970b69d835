/*
 * Immutable request pairing a name with a condition string; both are set once by the constructor,
 * have no setters, and are not checked for null or emptiness.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * MergeConditionEvent, a user step sent to the worksheet service.
 */
public class MergeConditionEvent extends WorksheetEvent {
   public MergeConditionEvent(String name, String condition) {
      this.name = name;
      this.condition = condition;
   }

   public String getName() {
      return name;
   }

   public String getCondition() {
      return condition;
   }

   private String name;
   private String condition;
}
