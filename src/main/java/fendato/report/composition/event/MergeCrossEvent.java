/*
 * Immutable request naming three assemblies, left, right and target; the constructor keeps them in
 * the order given, so swapping left and right at the call site changes what the getters report.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * MergeCrossEvent, a user step sent to the worksheet service.
 */
public class MergeCrossEvent extends WorksheetEvent {
   public MergeCrossEvent(String left, String right, String target) {
      this.left = left;
      this.right = right;
      this.target = target;
   }

   public String getLeft() {
      return left;
   }

   public String getRight() {
      return right;
   }

   public String getTarget() {
      return target;
   }

   private String left;
   private String right;
   private String target;
}
