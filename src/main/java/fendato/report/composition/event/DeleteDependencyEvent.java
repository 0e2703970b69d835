/*
 * Identifies a dependency by its source and target names, two strings fixed at construction. The
 * two getters return them separately, so swapping the constructor arguments reverses the
 * dependency.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * DeleteDependencyEvent, a user step sent to the worksheet service.
 */
public class DeleteDependencyEvent extends WorksheetEvent {
   public DeleteDependencyEvent(String source, String target) {
      this.source = source;
      this.target = target;
   }

   public String getSource() {
      return source;
   }

   public String getTarget() {
      return target;
   }

   private String source;
   private String target;
}
